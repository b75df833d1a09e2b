package com.dorratra.util.pool;

/**
 * An object kept in a FixedSizeObjectPool; told when it is handed back.
 */
public interface IPoolable
{
   public void IPoolable_returnedToPool();
}
