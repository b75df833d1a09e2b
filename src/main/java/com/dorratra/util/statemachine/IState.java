package com.dorratra.util.statemachine;

/**
 * A named state of a state machine that knows which states may follow it.
 */
public interface IState
{
	public String IState_getName();

	public boolean IState_isValidFollowState(IState followState);

	public boolean IState_isValidFollowState(IState followState, Thread inThread);
}
