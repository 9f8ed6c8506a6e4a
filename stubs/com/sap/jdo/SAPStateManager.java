/*
 * Stand-in for the JDO runtime's state manager, which can't be had here. One manager looks after
 * one persistent instance in memory: the stored value of each managed field by its absolute field
 * number, which fields the instance has loaded, and whether it is persistent, new, dirty or
 * deleted. No PersistenceManager, datastore or versions stand behind it: instances made
 * persistent are kept in a map by object id, from which fetch makes new instances.
 */
package com.sap.jdo;

import java.util.HashMap;
import java.util.Map;

import javax.jdo.JDOObjectNotFoundException;
import javax.jdo.PersistenceManager;
import javax.jdo.spi.Detachable;
import javax.jdo.spi.JDOImplHelper;
import javax.jdo.spi.PersistenceCapable;
import javax.jdo.spi.StateManager;

public class SAPStateManager implements StateManager
{
	private static final Map persisted = new HashMap();

	private final Object[] values;
	private final boolean[] loaded;
	private PersistenceCapable instance;
	private Object oid;
	private boolean persistent, isNew, dirty, deleted;

	private SAPStateManager(Object[] values)
	{
		this.values = values;
		this.loaded = new boolean[values.length];
	}

	/** Attaches a new manager to pc and takes every managed field from it. */
	public static SAPStateManager makePersistent(PersistenceCapable pc)
	{
		int count = JDOImplHelper.getInstance().getFieldNames(pc.getClass()).length;
		SAPStateManager sm = new SAPStateManager(new Object[count]);
		pc.jdoReplaceStateManager(sm);
		int[] all = new int[count];
		for (int i = 0; i < count; i++)
			all[i] = i;
		pc.jdoProvideFields(all);
		pc.jdoReplaceFlags();
		sm.instance = pc;
		sm.persistent = sm.isNew = true;
		sm.oid = pc.jdoNewObjectIdInstance();
		pc.jdoCopyKeyFieldsToObjectId(sm.oid);
		persisted.put(sm.oid, sm);
		return sm;
	}

	/** A new instance of cls for the persistent object oid, with none of its fields loaded yet. */
	public static SAPStateManager fetch(Class cls, Object oid)
	{
		SAPStateManager stored = (SAPStateManager) persisted.get(oid);
		if (stored == null)
			throw new JDOObjectNotFoundException("No persistent object with id " + oid);
		SAPStateManager sm = new SAPStateManager((Object[]) stored.values.clone());
		sm.persistent = true;
		sm.oid = oid;
		sm.instance = JDOImplHelper.getInstance().newInstance(cls, sm, oid);
		return sm;
	}

	public PersistenceCapable getInstance()
	{
		return instance;
	}

	public void deletePersistent()
	{
		deleted = true;
	}

	private Object load(PersistenceCapable pc, int field)
	{
		loaded[field] = true;
		pc.jdoReplaceField(field);
		return values[field];
	}

	private void save(PersistenceCapable pc, int field, Object value)
	{
		values[field] = value;
		dirty = true;
		load(pc, field);
	}

	private void provided(int field, Object value)
	{
		values[field] = value;
		loaded[field] = true;
	}

	public byte replacingFlags(PersistenceCapable pc)
	{
		for (int i = 0; i < loaded.length; i++)
			if (!loaded[i])
				return PersistenceCapable.LOAD_REQUIRED;
		return PersistenceCapable.READ_OK;
	}

	public StateManager replacingStateManager(PersistenceCapable pc, StateManager sm)
	{
		return sm;
	}

	public boolean isLoaded(PersistenceCapable pc, int field) { return loaded[field]; }
	public boolean isPersistent(PersistenceCapable pc) { return persistent; }
	public boolean isNew(PersistenceCapable pc) { return isNew; }
	public boolean isDirty(PersistenceCapable pc) { return dirty; }
	public boolean isDeleted(PersistenceCapable pc) { return deleted; }
	/**
	 * Returns the persistent flag, so here transactional always follows persistent. In the JDO
	 * lifecycle these differ, since an instance can be persistent-nontransactional or
	 * transient-transactional.
	 */
	public boolean isTransactional(PersistenceCapable pc) { return persistent; }
	public Object getObjectId(PersistenceCapable pc) { return oid; }
	public Object getTransactionalObjectId(PersistenceCapable pc) { return oid; }
	public PersistenceManager getPersistenceManager(PersistenceCapable pc) { return null; }
	public Object getVersion(PersistenceCapable pc) { return null; }

	/**
	 * Ignores fieldName and marks the whole instance dirty, whereas the JDO makeDirty contract
	 * marks the named field dirty.
	 */
	public void makeDirty(PersistenceCapable pc, String fieldName)
	{
		dirty = true;
	}

	public void preSerialize(PersistenceCapable pc)
	{
		for (int i = 0; i < loaded.length; i++)
			if (!loaded[i])
				load(pc, i);
	}

	public int getIntField(PersistenceCapable pc, int field, int current) { return ((Integer) load(pc, field)).intValue(); }
	public String getStringField(PersistenceCapable pc, int field, String current) { return (String) load(pc, field); }
	public Object getObjectField(PersistenceCapable pc, int field, Object current) { return load(pc, field); }

	public void setIntField(PersistenceCapable pc, int field, int current, int value) { save(pc, field, Integer.valueOf(value)); }
	public void setStringField(PersistenceCapable pc, int field, String current, String value) { save(pc, field, value); }
	public void setObjectField(PersistenceCapable pc, int field, Object current, Object value) { save(pc, field, value); }

	public void providedIntField(PersistenceCapable pc, int field, int value) { provided(field, Integer.valueOf(value)); }
	public void providedStringField(PersistenceCapable pc, int field, String value) { provided(field, value); }
	public void providedObjectField(PersistenceCapable pc, int field, Object value) { provided(field, value); }

	public int replacingIntField(PersistenceCapable pc, int field) { return ((Integer) values[field]).intValue(); }
	public String replacingStringField(PersistenceCapable pc, int field) { return (String) values[field]; }
	public Object replacingObjectField(PersistenceCapable pc, int field) { return values[field]; }

	// Neither persistent class has fields of these types, and neither is detachable.
	public boolean getBooleanField(PersistenceCapable pc, int field, boolean current) { throw new UnsupportedOperationException(); }
	public char getCharField(PersistenceCapable pc, int field, char current) { throw new UnsupportedOperationException(); }
	public byte getByteField(PersistenceCapable pc, int field, byte current) { throw new UnsupportedOperationException(); }
	public short getShortField(PersistenceCapable pc, int field, short current) { throw new UnsupportedOperationException(); }
	public long getLongField(PersistenceCapable pc, int field, long current) { throw new UnsupportedOperationException(); }
	public float getFloatField(PersistenceCapable pc, int field, float current) { throw new UnsupportedOperationException(); }
	public double getDoubleField(PersistenceCapable pc, int field, double current) { throw new UnsupportedOperationException(); }
	public void setBooleanField(PersistenceCapable pc, int field, boolean current, boolean value) { throw new UnsupportedOperationException(); }
	public void setCharField(PersistenceCapable pc, int field, char current, char value) { throw new UnsupportedOperationException(); }
	public void setByteField(PersistenceCapable pc, int field, byte current, byte value) { throw new UnsupportedOperationException(); }
	public void setShortField(PersistenceCapable pc, int field, short current, short value) { throw new UnsupportedOperationException(); }
	public void setLongField(PersistenceCapable pc, int field, long current, long value) { throw new UnsupportedOperationException(); }
	public void setFloatField(PersistenceCapable pc, int field, float current, float value) { throw new UnsupportedOperationException(); }
	public void setDoubleField(PersistenceCapable pc, int field, double current, double value) { throw new UnsupportedOperationException(); }
	public void providedBooleanField(PersistenceCapable pc, int field, boolean value) { throw new UnsupportedOperationException(); }
	public void providedCharField(PersistenceCapable pc, int field, char value) { throw new UnsupportedOperationException(); }
	public void providedByteField(PersistenceCapable pc, int field, byte value) { throw new UnsupportedOperationException(); }
	public void providedShortField(PersistenceCapable pc, int field, short value) { throw new UnsupportedOperationException(); }
	public void providedLongField(PersistenceCapable pc, int field, long value) { throw new UnsupportedOperationException(); }
	public void providedFloatField(PersistenceCapable pc, int field, float value) { throw new UnsupportedOperationException(); }
	public void providedDoubleField(PersistenceCapable pc, int field, double value) { throw new UnsupportedOperationException(); }
	public boolean replacingBooleanField(PersistenceCapable pc, int field) { throw new UnsupportedOperationException(); }
	public char replacingCharField(PersistenceCapable pc, int field) { throw new UnsupportedOperationException(); }
	public byte replacingByteField(PersistenceCapable pc, int field) { throw new UnsupportedOperationException(); }
	public short replacingShortField(PersistenceCapable pc, int field) { throw new UnsupportedOperationException(); }
	public long replacingLongField(PersistenceCapable pc, int field) { throw new UnsupportedOperationException(); }
	public float replacingFloatField(PersistenceCapable pc, int field) { throw new UnsupportedOperationException(); }
	public double replacingDoubleField(PersistenceCapable pc, int field) { throw new UnsupportedOperationException(); }
	public Object[] replacingDetachedState(Detachable pc, Object[] state) { throw new UnsupportedOperationException(); }
}
