/*
 * Models a department with an integer key, a name and a set of employees, and implements the JDO
 * PersistenceCapable contract by hand so that a JDO StateManager can track and load it. Public
 * getters and setters go through static jdoGet/jdoSet helpers. These read or write the field
 * directly when no StateManager is attached, and otherwise let the manager load the field or
 * record the change. The manager reaches fields by number (0 depId, 1 employees, 2 name, the order
 * of jdoFieldNames) through jdoProvideField and jdoReplaceField. The nested Id class is the
 * object-id type; it holds only depId, and the key-copy methods move that value between it and the
 * instance.
 */
package temp.persistence.gettingstarted.jdo;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import javax.jdo.PersistenceManager;
import javax.jdo.spi.JDOImplHelper;
import javax.jdo.spi.JDOPermission;
import javax.jdo.spi.PersistenceCapable;
import javax.jdo.spi.StateManager;

public class Department implements PersistenceCapable 
{
	/**
	 * Primary key and field number 0; it is copied into and out of Department.Id by the key-copy
	 * methods.
	 */
	private int depId;
	private String name;
	/**
	 * Raw Set of Employee objects and field number 1; it is read through jdoGetemployees so a
	 * managed instance can load it on demand.
	 */
	private Set employees;
	
	// Default Constructor
	public Department() 
	{
		// These defaults also apply to instances made by jdoNewInstance, which then lets the
		// StateManager or the object id fill the fields.
		this.depId = -1;
		this.name = "INITIAL";
		this.employees = new HashSet();
	}
	
	
	public Department(int id) 
	{
		this.depId=id;
		this.name = "INITIAL";
		this.employees = new HashSet();
	}
	

	public int getDepId() 
	{
		return depId;
	}

	public Collection getEmployees() 
	{
		// With no StateManager attached the live set itself is returned, not a copy.
		return jdoGetemployees(this);
	}
	
	public String getName() {
		return jdoGetname(this);
	}
	public void setName(String n)
	{
		jdoSetname(this, n);
	}
	public void setEmployees(Set set) 
	{
		jdoSetemployees(this, set);
	}

	public void addEmployee(Employee emp) 
	{
		// The set can be null after setEmployees(null) or a manager load, so it is created here;
		// it goes through jdoSetemployees so that an attached manager sees the change.
		if(jdoGetemployees(this) == null)
			jdoSetemployees(this, new HashSet());
		jdoGetemployees(this).add(emp);
	}
	
	public void removeEmployee(Employee emp) 
	{
		// A null set means there is nothing to remove, so no set is created here.
		if(jdoGetemployees(this) != null)
			jdoGetemployees(this).remove(emp);
	}
	

	/*
	 * JDO specific code following here
	 */
	// abstract methods to implement for PersistentCapable	
	  public final  void jdoReplaceFlags () {
	    // Copying the field to a local keeps the null check and the call on the same manager, even
	    // if jdoReplaceStateManager runs in between; the query methods below repeat this pattern.
	    StateManager manager = this.jdoStateManager;

	    if (manager != null) {
	      this.jdoFlags = manager.replacingFlags(this);
	    }
	  }
	  
	  public final boolean jdoIsPersistent() {
	    StateManager manager = this.jdoStateManager;

	    if (manager != null) {
	      return manager.isPersistent(this);
	    }

	    // An instance with no manager reports false for every state query and null for its id,
	    // version and manager.
	    return false;
	  }

	  public final boolean jdoIsTransactional() {
	    StateManager manager = this.jdoStateManager;

	    if (manager != null) {
	      return manager.isTransactional(this);
	    }

	    return false;
	  }

	  public final boolean jdoIsNew() {
	    StateManager manager = this.jdoStateManager;

	    if (manager != null) {
	      return manager.isNew(this);
	    }

	    return false;
	  }

	  public final boolean jdoIsDeleted() {
	    StateManager manager = this.jdoStateManager;

	    if (manager != null) {
	      return manager.isDeleted(this);
	    }

	    return false;
	  }

	  public final boolean jdoIsDirty() {
	    StateManager manager = this.jdoStateManager;

	    if (manager != null) {
	      return manager.isDirty(this);
	    }

	    return false;
	  }

	  public final void jdoMakeDirty(java.lang.String fieldName) {
	    StateManager manager = this.jdoStateManager;

	    if (manager != null) {
	      manager.makeDirty(this, fieldName);
	    }
	  }

	  protected final void jdoPreSerialize() {
	    StateManager manager = this.jdoStateManager;

	    if (manager != null) {
	      manager.preSerialize(this);
	    }
	  }

	  public final PersistenceManager jdoGetPersistenceManager() {
	    StateManager manager = this.jdoStateManager;

	    if (manager != null) {
	      return manager.getPersistenceManager(this);
	    }

	    return null;
	  }

	  public final Object jdoGetObjectId() {
	    StateManager manager = this.jdoStateManager;

	    if (manager != null) {
	      return manager.getObjectId(this);
	    }

	    return null;
	  }

	  public final Object jdoGetTransactionalObjectId() {
	    StateManager manager = this.jdoStateManager;

	    if (manager != null) {
	      return manager.getTransactionalObjectId(this);
	    }

	    return null;
	  }

	  public final Object jdoGetVersion() {
	    StateManager manager = this.jdoStateManager;

	    if (manager != null) {
	      return manager.getVersion(this);
	    }

	    return null;
	  }

	  public final boolean jdoIsDetached() {
	    // Department is not detachable.
	    return false;
	  }


	  /**
	   * Synchronized so that checking the current manager and installing a new one happen as one
	   * step.
	   */
	  public final synchronized void jdoReplaceStateManager (StateManager manager) {
	    StateManager sm = this.jdoStateManager;

	    if (sm != null) {
	      // An attached manager decides the handover, and its return value becomes the new
	      // manager.
	      this.jdoStateManager = sm.replacingStateManager(this, manager);
	    }
	    // SECURITY (for JDOPermission setStateManager)
	    else {
	      SecurityManager sec = System.getSecurityManager();

	      if (sec != null) {
	        // Only the first attachment is checked against JDOPermission setStateManager, and only
	        // when a SecurityManager is installed.
	        sec.checkPermission(new JDOPermission("setStateManager"));
	      }

	      this.jdoStateManager = manager;
	      // LOAD_REQUIRED sends later name reads and writes through the manager until the manager
	      // replaces the flags.
	      this.jdoFlags = LOAD_REQUIRED;
	    }
	  }

	  public final void jdoProvideFields (int[] fieldIds) {
	    if (fieldIds == null) {
	      // A null array is rejected; an empty array does nothing.
	      throw new IllegalArgumentException("arg1");
	    }

	    for (int i = 0; i < fieldIds.length; i++) {
	      jdoProvideField(fieldIds[i]);
	    }
	  }

	  public final void jdoReplaceFields (int[] fieldIds) {
	    if (fieldIds == null) {
	      throw new IllegalArgumentException("arg1");
	    }

	    for (int i = 0; i < fieldIds.length; i++) {
	      jdoReplaceField(fieldIds[i]);
	    }
	  }

	  /**
	   * Turns a missing class into NoClassDefFoundError so that the static initializer can call it
	   * without handling a checked exception.
	   */
	  protected static final Class sunjdo$classForName$(String className) {
	    try {
	      return java.lang.Class.forName(className);
	    } catch (ClassNotFoundException ex) {
	      throw new NoClassDefFoundError(ex.getMessage());
	    }
	  }

	  // non-persistent members
	  protected transient StateManager jdoStateManager;
	  /**
	   * Checked by jdoGetname and jdoSetname as a fast path: READ_OK or READ_WRITE_OK lets reads
	   * skip the manager, but only READ_WRITE_OK lets writes skip it.
	   */
	  protected transient byte jdoFlags;

	  // read-only members
	  private static final int jdoInheritedFieldCount;
	  private static final String[] jdoFieldNames;
	  private static final Class[] jdoFieldTypes;
	  private static final byte[] jdoFieldFlags;
	  private static final Class jdoPersistenceCapableSuperclass;

	  static {
	    jdoInheritedFieldCount = 0;
	    // The index of each name is its relative field number, so this order must match the switch
	    // cases and the +0, +1, +2 offsets used in the accessors.
	    jdoFieldNames        = new String[] {"depId", "employees", "name"};
	    jdoFieldTypes        = new Class[] {int.class, sunjdo$classForName$("java.util.Set"), sunjdo$classForName$("java.lang.String")};
	    // Writes to depId are mediated, reads and writes of employees are mediated, and name is
	    // flag-checked both ways, which matches the jdoFlags test in the name accessors.
	    jdoFieldFlags        = new byte[] {MEDIATE_WRITE, MEDIATE_READ | MEDIATE_WRITE, CHECK_READ | CHECK_WRITE};
	    jdoPersistenceCapableSuperclass = null;

	    // Registers the metadata and a prototype instance with JDOImplHelper, which can then
	    // create instances through the prototype's jdoNewInstance.
	    JDOImplHelper.registerClass(sunjdo$classForName$("temp.persistence.gettingstarted.jdo.Department"), jdoFieldNames, jdoFieldTypes, jdoFieldFlags, jdoPersistenceCapableSuperclass, new Department());
	  }

	  protected static int jdoGetManagedFieldCount() {
	    // Three is the count of fields declared here: depId, employees and name.
	    return jdoInheritedFieldCount + 3;
	  }

	  public PersistenceCapable jdoNewInstance (StateManager sm) {
	    Department result = new Department();
	    // The new instance starts with LOAD_REQUIRED, so its first name access goes to the
	    // manager.
	    result.jdoFlags = LOAD_REQUIRED;
	    result.jdoStateManager = sm;

	    return result;
	  }

	  public PersistenceCapable jdoNewInstance (StateManager sm, Object oid) {
	    Department result = new Department();
	    // The key is copied before the manager is attached, so depId is assigned directly.
	    result.jdoCopyKeyFieldsFromObjectId(oid);
	    result.jdoFlags = LOAD_REQUIRED;
	    result.jdoStateManager = sm;

	    return result;
	  }

	  public void jdoProvideField (int fieldNumber) {
	    StateManager sm = jdoStateManager;

	    // Subtracting the inherited count (0 here) maps an absolute field number to this class's
	    // cases; for example, 2 selects name.
	    switch (fieldNumber - jdoInheritedFieldCount) {
	      case 0: {
	        if (sm == null) {
	          throw new IllegalStateException("arg0.jdoStateManager");
	        }

	        sm.providedIntField(this, fieldNumber, this.depId);

	        break;
	      }

	      case 1: {
	        if (sm == null) {
	          throw new IllegalStateException("arg0.jdoStateManager");
	        }

	        sm.providedObjectField(this, fieldNumber, this.employees);

	        break;
	      }

	      case 2: {
	        if (sm == null) {
	          throw new IllegalStateException("arg0.jdoStateManager");
	        }

	        sm.providedStringField(this, fieldNumber, this.name);

	        break;
	      }

	      default: {
	        // Any number outside 0..2 is rejected.
	        throw new IllegalArgumentException("arg1");
	      }
	    }
	  }

	  public void jdoReplaceField (int fieldNumber) {
	    StateManager sm = jdoStateManager;

	    switch (fieldNumber - jdoInheritedFieldCount) {
	      case 0: {
	        if (sm == null) {
	          throw new IllegalStateException("arg0.jdoStateManager");
	        }

	        // Each case stores whatever the manager supplies, which is how loaded state is written
	        // into the object.
	        this.depId = sm.replacingIntField(this, fieldNumber);

	        break;
	      }

	      case 1: {
	        if (sm == null) {
	          throw new IllegalStateException("arg0.jdoStateManager");
	        }

	        this.employees = (Set) sm.replacingObjectField(this, fieldNumber);

	        break;
	      }

	      case 2: {
	        if (sm == null) {
	          throw new IllegalStateException("arg0.jdoStateManager");
	        }

	        this.name = sm.replacingStringField(this, fieldNumber);

	        break;
	      }

	      default: {
	        throw new IllegalArgumentException("arg1");
	      }
	    }
	  }

	  /**
	   * Copies references, not contents: after field 1 is copied, both instances share one Set.
	   */
	  protected final void jdoCopyField (Department other, int fieldNumber) {
	    switch (fieldNumber - jdoInheritedFieldCount) {
	      case 0: {
	        if (other == null) {
	          throw new IllegalArgumentException("arg1");
	        }

	        this.depId = other.depId;

	        break;
	      }

	      case 1: {
	        if (other == null) {
	          throw new IllegalArgumentException("arg1");
	        }

	        this.employees = other.employees;

	        break;
	      }

	      case 2: {
	        if (other == null) {
	          throw new IllegalArgumentException("arg1");
	        }

	        this.name = other.name;

	        break;
	      }

	      default: {
	        throw new IllegalArgumentException("arg2");
	      }
	    }
	  }

	  public void jdoCopyFields (Object pc, int[] fieldNumbers) {
	    if (jdoStateManager == null) {
	      throw new IllegalStateException("arg0.jdoStateManager");
	    }

	    if (!(pc instanceof Department)) {
	      throw new IllegalArgumentException("arg1");
	    }

	    if (fieldNumbers == null) {
	      throw new IllegalArgumentException("arg2");
	    }

	    Department other = (Department) pc;

	    // Both instances must be managed by the same StateManager.
	    if (other.jdoStateManager != this.jdoStateManager) {
	      throw new IllegalArgumentException("arg1.jdoStateManager");
	    }

	    for (int i = 0; i < fieldNumbers.length; i++) {
	      jdoCopyField(other, fieldNumbers[i]);
	    }
	  }

	  public java.lang.Object jdoNewObjectIdInstance () {
	    return new Department.Id();
	  }

	  public java.lang.Object jdoNewObjectIdInstance (java.lang.String oid) {
	    return new Department.Id(oid);
	  }

	  public java.lang.Object jdoNewObjectIdInstance (java.lang.Object key) {
	    // The key must be a String, and any other type fails the cast with ClassCastException.
	    return jdoNewObjectIdInstance((java.lang.String) key);
	  }

	  public void jdoCopyKeyFieldsToObjectId (java.lang.Object oid) {
	    if (!(oid instanceof Department.Id)) {
	      throw new IllegalArgumentException("arg1");
	    }

	    Department.Id id = (Department.Id) oid;

	    id.depId = this.depId;
	  }

	  protected void jdoCopyKeyFieldsFromObjectId (java.lang.Object oid) {
	    if (!(oid instanceof Department.Id)) {
	      throw new IllegalArgumentException("arg1");
	    }

	    Department.Id id = (Department.Id) oid;

	    this.depId = id.depId;
	  }

	  public void jdoCopyKeyFieldsToObjectId (PersistenceCapable.ObjectIdFieldSupplier supplier, java.lang.Object oid) {
	    if (supplier == null) {
	      throw new IllegalArgumentException("arg1");
	    }

	    if (!(oid instanceof Department.Id)) {
	      throw new IllegalArgumentException("arg2");
	    }

	    Department.Id id = (Department.Id) oid;

	    // The supplier is asked for field 0 (depId) by its absolute number.
	    id.depId = supplier.fetchIntField(jdoInheritedFieldCount + 0);
	  }

	  public void jdoCopyKeyFieldsFromObjectId (PersistenceCapable.ObjectIdFieldConsumer consumer, java.lang.Object oid) {
	    if (consumer == null) {
	      throw new IllegalArgumentException("arg1");
	    }

	    if (!(oid instanceof Department.Id)) {
	      throw new IllegalArgumentException("arg2");
	    }

	    Department.Id id = (Department.Id) oid;

	    consumer.storeIntField(jdoInheritedFieldCount + 0, id.depId);
	  }

	  private static final int jdoGetdepId (Department department) {
	    // Reads the field with no manager involved, in line with depId being flagged MEDIATE_WRITE
	    // only.
	    return department.depId;
	  }

	  private static final void jdoSetdepId (Department department, int value) {
	    StateManager sm = department.jdoStateManager;

	    if (sm == null) {
	      department.depId = value;

	      return;
	    }

	    // With a manager attached, this method does not assign the field; the manager receives the
	    // current and new values.
	    sm.setIntField(department, jdoInheritedFieldCount + 0, department.depId, value);
	  }

	  private static final java.util.Set jdoGetemployees (Department department) {
	    StateManager sm = department.jdoStateManager;

	    if (sm == null) {
	      return department.employees;
	    }

	    // A field that is already loaded is returned directly; otherwise the manager fetches it
	    // and is given the current value.
	    if (sm.isLoaded(department, jdoInheritedFieldCount + 1)) {
	      return department.employees;
	    }

	    return (java.util.Set) sm.getObjectField(department, jdoInheritedFieldCount + 1, department.employees);
	  }

	  private static final void jdoSetemployees (Department department, java.util.Set value) {
	    StateManager sm = department.jdoStateManager;

	    if (sm == null) {
	      department.employees = value;

	      return;
	    }

	    sm.setObjectField(department, jdoInheritedFieldCount + 1, department.employees, value);
	  }

	  private static final java.lang.String jdoGetname (Department department) {
	    // READ_OK (-1) and READ_WRITE_OK (0) are the flag values not above READ_WRITE_OK, so
	    // either lets the read skip the manager, while LOAD_REQUIRED (1) falls through.
	    if (department.jdoFlags <= READ_WRITE_OK) {
	      return department.name;
	    }

	    StateManager sm = department.jdoStateManager;

	    if (sm == null) {
	      return department.name;
	    }

	    if (sm.isLoaded(department, jdoInheritedFieldCount + 2)) {
	      return department.name;
	    }

	    return sm.getStringField(department, jdoInheritedFieldCount + 2, department.name);
	  }

	  private static final void jdoSetname (Department department, java.lang.String value) {
	    // Only READ_WRITE_OK allows a direct write; under READ_OK the write still goes to the
	    // manager.
	    if (department.jdoFlags == READ_WRITE_OK) {
	      department.name = value;

	      return;
	    }

	    StateManager sm = department.jdoStateManager;

	    if (sm == null) {
	      department.name = value;

	      return;
	    }

	    sm.setStringField(department, jdoInheritedFieldCount + 2, department.name, value);
	  }

	  
		public static class Id
		{
			/**
			 * Public so that Department's key-copy methods can read and set it.
			 */
			public int depId;

			static Class departmentClass;
			
			static {
				// Resolves Department once and passes it to registerPCClass; Class.forName also
				// initializes Department, which runs its JDOImplHelper registration.
				Class cl = departmentClass;
				   if ( cl == null ){
					  try {
						cl = Class.forName( "temp.persistence.gettingstarted.jdo.Department" );
					  } catch ( ClassNotFoundException e ) {
						throw new NoClassDefFoundError(e.getMessage());
					  }
					  departmentClass = cl;
				   }
				  com.sap.jdo.SAPJDOHelper.registerPCClass(cl);
			}
			
			public Id() {}
			public Id( String key ) {
				// Accepts the toString form, so "42" gives depId 42; non-numeric text throws
				// NumberFormatException.
				this.depId = Integer.parseInt(key);
			}
			public Id ( int objid )
			{
				this.depId = objid;
			}

			public int hashCode()
			{
				// Using depId as the hash keeps hashCode consistent with equals, which compares
				// only depId.
				return this.depId;
			}

			public String toString()
			{
				return Integer.toString( this.depId );
			}

			public boolean equals(Object other)
			{
				if ( other != null && other instanceof Id )
				{
					if ( this.depId == ((Id)other).depId )
						return true;
				}
				return false;
			}
		}


}
