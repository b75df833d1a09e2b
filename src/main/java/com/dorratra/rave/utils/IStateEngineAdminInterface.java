package com.dorratra.rave.utils;

/**
 * Administration of a state engine: sets its current state without running a transition.
 */
public interface IStateEngineAdminInterface
{
   public void IStateEngineAdmin_setEngineState(Object state);
}
