/*
 * Holds an employee record (id, two names, salary, department) and makes it persistence-capable by
 * routing every field access through static jdoGet/jdoSet helpers that consult an attached JDO
 * StateManager. Until a manager is attached, through jdoReplaceStateManager or jdoNewInstance, the
 * helpers read and write the fields directly. Once a manager is attached it can load fields on
 * demand and be told of every change. The manager moves values in and out by field number
 * (department 0, empId 1, firstName 2, lastName 3, salary 4) through jdoProvideField and
 * jdoReplaceField. The static block registers those names, types and flags with JDOImplHelper, and
 * the nested Id class is the object id, keyed only by empId.
 */
package temp.persistence.gettingstarted.jdo;

import com.sap.jdo.SAPJDOHelper;

import java.math.BigDecimal;

import javax.jdo.PersistenceManager;
import javax.jdo.spi.JDOImplHelper;
import javax.jdo.spi.JDOPermission;
import javax.jdo.spi.PersistenceCapable;
import javax.jdo.spi.StateManager;

public class Employee implements PersistenceCapable {
   
   /**
    * empId is the only key field, and it alone is copied to and from Id.
    */
   private int empId;
    private String firstName;
    private String lastName;
    private BigDecimal salary;
    private Department department;

   /**
    * No state manager is attached yet, so each setter stores straight into its field: a new
    * instance starts with id -1, both names "INITIAL", zero salary and no department.
    */
   public Employee()
    {
        jdoSetempId(this, -1);
        jdoSetfirstName(this, "INITIAL");
        jdoSetlastName(this, "INITIAL");
        jdoSetsalary(this, new BigDecimal(0.0));
        jdoSetdepartment(this, null);
    }

    /**
     * Same defaults as the no-argument constructor except the key; for example, new Employee(7)
     * gives getEmpId() 7 and getFirstName() "INITIAL".
     */
    public Employee(int id)
    {
        jdoSetempId(this, id);
        jdoSetfirstName(this, "INITIAL");
        jdoSetlastName(this, "INITIAL");
        jdoSetsalary(this, new BigDecimal(0.0));
        jdoSetdepartment(this, null);
    }

    public Department getDepartment()
    {
        // Department reads ask an attached manager whether field 0 is loaded regardless of
        // jdoFlags, matching the MEDIATE_READ flag registered for it.
        return jdoGetdepartment(this);
    }

    public int getEmpId()
    {
        // Key reads never consult the state manager; empId is registered as MEDIATE_WRITE only, so
        // just its writes are mediated.
        return jdoGetempId(this);
    }

    public String getFirstName()
    {
        return jdoGetfirstName(this);
    }

    public String getLastName()
    {
        return jdoGetlastName(this);
    }

    public BigDecimal getSalary()
    {
        return jdoGetsalary(this);
    }

    public void setDepartment(Department dept)
    {
        // When a manager is attached it receives the change instead of the field being assigned
        // here.
        jdoSetdepartment(this,dept);
    }

    public void setFirstName(String fname)
    {
        jdoSetfirstName(this,fname);
    }

    public void setLastName(String lname)
    {
        jdoSetlastName(this,lname);
    }

    public void setSalary(BigDecimal sal)
    {
        jdoSetsalary(this, sal);
    }

   /**
    * Null while the instance is transient, and every jdo* status query then answers false or null.
    */
   protected transient StateManager jdoStateManager;

   /**
    * The name and salary accessors read this to decide whether they may skip the state manager; it
    * is set to LOAD_REQUIRED on attach and later replaced through jdoReplaceFlags.
    */
   protected transient byte jdoFlags;

   /**
    * Added to every local field number; it is zero because the registered persistence-capable
    * superclass is null.
    */
   private final static int jdoInheritedFieldCount = 0;

   private static final String[] jdoFieldNames;

   private static final Class[] jdoFieldTypes;

   private static final byte[] jdoFieldFlags;

   private static final Class jdoPersistenceCapableSuperclass;
   static {
      // The position in these parallel arrays is the field number the state manager uses, and the
      // names are in alphabetical order.
      jdoFieldNames = new String[] { "department", "empId", "firstName", "lastName", "salary" };
      jdoFieldTypes = new Class[] { Employee.sunjdo$classForName$("temp.persistence.gettingstarted.jdo.Department"), Integer.TYPE, Employee.sunjdo$classForName$("java.lang.String"), Employee.sunjdo$classForName$("java.lang.String"), Employee.sunjdo$classForName$("java.math.BigDecimal") };
      // department is mediated on read and write and empId on write only, while the other three
      // are checked against jdoFlags, which is why only their accessors test jdoFlags first.
      jdoFieldFlags = new byte[] { MEDIATE_READ | MEDIATE_WRITE, MEDIATE_WRITE, CHECK_READ | CHECK_WRITE, CHECK_READ | CHECK_WRITE, CHECK_READ | CHECK_WRITE };
      jdoPersistenceCapableSuperclass = null;
      // The extra new Employee() runs its constructor with no manager attached and is registered
      // as the instance from which new instances are made.
      JDOImplHelper.registerClass(Employee.sunjdo$classForName$("temp.persistence.gettingstarted.jdo.Employee"), Employee.jdoFieldNames, Employee.jdoFieldTypes, Employee.jdoFieldFlags, Employee.jdoPersistenceCapableSuperclass, new Employee());
   }

   public final void jdoReplaceFlags()
   {
      // Without a manager the flags are left unchanged.
      if (jdoStateManager != null)
         {
            jdoFlags = jdoStateManager.replacingFlags(this);
         }
   }

   public final boolean jdoIsPersistent()
   {
      if (jdoStateManager != null)
         {
            return jdoStateManager.isPersistent(this);
         }
      else
         {
            return false;
         }
   }

   public final boolean jdoIsTransactional()
   {
      if (jdoStateManager != null)
         {
            return jdoStateManager.isTransactional(this);
         }
      else
         {
            return false;
         }
   }

   public final boolean jdoIsNew()
   {
      if (jdoStateManager != null)
         {
            return jdoStateManager.isNew(this);
         }
      else
         {
            return false;
         }
   }

   public final boolean jdoIsDeleted()
   {
      if (jdoStateManager != null)
         {
            return jdoStateManager.isDeleted(this);
         }
      else
         {
            return false;
         }
   }

   public final boolean jdoIsDirty()
   {
      if (jdoStateManager != null)
         {
            return jdoStateManager.isDirty(this);
         }
      else
         {
            return false;
         }
   }

   /**
    * Without a manager, marking a field dirty is silently ignored.
    */
   public final void jdoMakeDirty(String fieldName)
   {
      if (jdoStateManager != null)
         {
            jdoStateManager.makeDirty(this, fieldName);
         }
   }

   protected final void jdoPreSerialize()
   {
      if (jdoStateManager != null)
         {
            jdoStateManager.preSerialize(this);
         }
   }

   public final PersistenceManager jdoGetPersistenceManager()
   {
      if (jdoStateManager != null)
         {
            return jdoStateManager.getPersistenceManager(this);
         }
      else
         {
            return null;
         }
   }

   /**
    * A transient instance returns null; a managed instance's id comes from the manager, not from
    * this object's empId.
    */
   public final Object jdoGetObjectId()
   {
      if (jdoStateManager != null)
         {
            return jdoStateManager.getObjectId(this);
         }
      else
         {
            return null;
         }
   }

   public final Object jdoGetTransactionalObjectId()
   {
      if (jdoStateManager != null)
         {
            return jdoStateManager.getTransactionalObjectId(this);
         }
      else
         {
            return null;
         }
   }

   public final Object jdoGetVersion()
   {
      if (jdoStateManager != null)
         {
            return jdoStateManager.getVersion(this);
         }
      else
         {
            return null;
         }
   }

   public final boolean jdoIsDetached()
   {
      // Employee is not detachable.
      return false;
   }

   /**
    * Once a state manager is attached, only that manager decides its replacement through
    * replacingStateManager. The first attach instead needs the setStateManager permission when a
    * security manager is installed, and sets jdoFlags to LOAD_REQUIRED so the field accessors start
    * consulting the manager.
    */
   public final synchronized void jdoReplaceStateManager(StateManager sm)
   {
      if (jdoStateManager != null)
         {
            jdoStateManager = jdoStateManager.replacingStateManager(this, sm);
         }
      else
         {
            SecurityManager sec = System.getSecurityManager();
            if (sec != null)
               {
                  sec.checkPermission(new JDOPermission("setStateManager"));
               }
            jdoStateManager = sm;
            jdoFlags = LOAD_REQUIRED;
         }
   }

   public final void jdoProvideFields(int[] indices)
   {
      // A null array throws at once; a bad index throws from jdoProvideField only after the
      // earlier indices have already been provided.
      if (indices == null)
         throw new IllegalArgumentException("arg1");
      for (int i = 0; i < indices.length; i++)
         {
            jdoProvideField(indices[i]);
         }
   }

   public final void jdoReplaceFields(int[] indices)
   {
      if (indices == null)
         throw new IllegalArgumentException("arg1");
      for (int i = 0; i < indices.length; i++)
         {
            jdoReplaceField(indices[i]);
         }
   }

   /**
    * Turns the checked lookup failure into an Error so static initializers can call it; thrown
    * from a static block, an Error propagates as is instead of being wrapped in
    * ExceptionInInitializerError.
    */
   protected static final Class sunjdo$classForName$(String name)
   {
      try
         {
            return Class.forName(name);
         }
      catch (ClassNotFoundException exc)
         {
            throw new NoClassDefFoundError(exc.getMessage());
         }
   }

   protected static int jdoGetManagedFieldCount()
   {
      // Five own fields, department through salary, plus the inherited count of zero.
      return 5 + jdoInheritedFieldCount;
   }

   public PersistenceCapable jdoNewInstance(StateManager sm)
   {
      // The constructor runs before jdoStateManager is set, so the defaults are stored directly;
      // the manager is then assigned without the setStateManager permission check that
      // jdoReplaceStateManager makes.
      Employee result = new Employee();
      result.jdoFlags = LOAD_REQUIRED;
      result.jdoStateManager = sm;
      return result;
   }

   public PersistenceCapable jdoNewInstance(StateManager sm, Object oid)
   {
      Employee result = new Employee();
      // The key is copied before the manager is attached, so empId is written directly; an oid
      // that is not an Id throws IllegalArgumentException.
      result.jdoCopyKeyFieldsFromObjectId(oid);
      result.jdoFlags = LOAD_REQUIRED;
      result.jdoStateManager = sm;
      return result;
   }

   public void jdoProvideField(int fieldIndex)
   {
      StateManager sm = jdoStateManager;
      // Subtracting the inherited count maps the absolute field number to this class's cases; with
      // a count of zero the two are equal, so number 2 hands firstName to providedStringField.
      switch (fieldIndex - jdoInheritedFieldCount)
         {
            case 0 :
               if (sm == null)
                  throw new IllegalStateException("arg0.jdoStateManager");
               sm.providedObjectField(this, fieldIndex, this.department);
               break;
            case 1 :
               if (sm == null)
                  throw new IllegalStateException("arg0.jdoStateManager");
               sm.providedIntField(this, fieldIndex, this.empId);
               break;
            case 2 :
               if (sm == null)
                  throw new IllegalStateException("arg0.jdoStateManager");
               sm.providedStringField(this, fieldIndex, this.firstName);
               break;
            case 3 :
               if (sm == null)
                  throw new IllegalStateException("arg0.jdoStateManager");
               sm.providedStringField(this, fieldIndex, this.lastName);
               break;
            case 4 :
               if (sm == null)
                  throw new IllegalStateException("arg0.jdoStateManager");
               sm.providedObjectField(this, fieldIndex, this.salary);
               break;
            default :
               // Any number outside 0 to 4 throws, negative numbers included.
               throw new IllegalArgumentException("arg1");
         }
   }

   public void jdoReplaceField(int fieldIndex)
   {
      StateManager sm = jdoStateManager;
      switch (fieldIndex - jdoInheritedFieldCount)
         {
            case 0 :
               if (sm == null)
                  {
                     throw new IllegalStateException("arg0.jdoStateManager");
                  }
               // These casts throw ClassCastException if the manager supplies a value of the wrong
               // type.
               this.department = (Department) sm.replacingObjectField(this, fieldIndex);
               break;
            case 1 :
               if (sm == null)
                  throw new IllegalStateException("arg0.jdoStateManager");
               this.empId = sm.replacingIntField(this, fieldIndex);
               break;
            case 2 :
               if (sm == null)
                  throw new IllegalStateException("arg0.jdoStateManager");
               this.firstName = sm.replacingStringField(this, fieldIndex);
               break;
            case 3 :
               if (sm == null)
                  throw new IllegalStateException("arg0.jdoStateManager");
               this.lastName = sm.replacingStringField(this, fieldIndex);
               break;
            case 4 :
               if (sm == null)
                  throw new IllegalStateException("arg0.jdoStateManager");
               this.salary = (BigDecimal) sm.replacingObjectField(this, fieldIndex);
               break;
            default :
               throw new IllegalArgumentException("arg1");
         }
   }

   protected final void jdoCopyField(Employee that, int fieldIndex)
   {
      // Copies the raw field from that without going through any state manager; a null that is
      // rejected inside each case, so a bad index is reported as arg2 before that is checked.
      switch (fieldIndex - jdoInheritedFieldCount)
         {
            case 0 :
               if (that == null)
                  throw new IllegalArgumentException("arg1");
               this.department = that.department;
               break;
            case 1 :
               if (that == null)
                  {
                     throw new IllegalArgumentException("arg1");
                  }
               this.empId = that.empId;
               break;
            case 2 :
               if (that == null)
                  throw new IllegalArgumentException("arg1");
               this.firstName = that.firstName;
               break;
            case 3 :
               if (that == null)
                  throw new IllegalArgumentException("arg1");
               this.lastName = that.lastName;
               break;
            case 4 :
               if (that == null)
                  {
                     throw new IllegalArgumentException("arg1");
                  }
               this.salary = that.salary;
               break;
            default :
               throw new IllegalArgumentException("arg2");
         }
   }

   public void jdoCopyFields(Object pc, int[] indices)
   {
      if (jdoStateManager == null)
         throw new IllegalStateException("arg0.jdoStateManager");
      // Checks run in order: this instance's manager, the type of pc, null indices, then whether
      // pc shares this manager. Copying stops at the first bad index and leaves the earlier fields
      // already copied.
      if (pc instanceof Employee == false)
         throw new IllegalArgumentException("arg1");
      if (indices == null)
         throw new IllegalArgumentException("arg2");
      Employee that = (Employee) pc;
      if (that.jdoStateManager != jdoStateManager)
         throw new IllegalArgumentException("arg1.jdoStateManager");
      for (int i = 0; i < indices.length; i++)
         jdoCopyField(that, indices[i]);
   }

   public Object jdoNewObjectIdInstance()
   {
      // An empty Id has empId 0 until jdoCopyKeyFieldsToObjectId fills it.
      return new Id();
   }

   public Object jdoNewObjectIdInstance(String s)
   {
      // Parses s as a decimal int, so "42" yields an Id with empId 42; a non-numeric or null
      // string throws NumberFormatException.
      return new Id(s);
   }

   public Object jdoNewObjectIdInstance(Object key)
   {
      // A key that is not a String throws ClassCastException from the cast.
      return jdoNewObjectIdInstance((String) key);
   }

   public void jdoCopyKeyFieldsToObjectId(Object oid)
   {
      // Only the key field is copied; an oid of any other type throws
      // IllegalArgumentException.
      if (oid instanceof Id == false)
         throw new IllegalArgumentException("arg1");
      Id id = (Id) oid;
      id.empId = this.empId;
   }

   protected void jdoCopyKeyFieldsFromObjectId(Object oid)
   {
      if (oid instanceof Id == false)
         throw new IllegalArgumentException("arg1");
      Id id = (Id) oid;
      this.empId = id.empId;
   }

   public void jdoCopyKeyFieldsToObjectId(PersistenceCapable.ObjectIdFieldSupplier supplier, Object oid)
   {
      if (supplier == null)
         throw new IllegalArgumentException("arg1");
      if (oid instanceof Id == false)
         throw new IllegalArgumentException("arg2");
      Id id = (Id) oid;
      // Field number 1 plus the inherited count is empId, so the supplier is asked for the key
      // value.
      id.empId = supplier.fetchIntField(1 + jdoInheritedFieldCount);
   }

   public void jdoCopyKeyFieldsFromObjectId(PersistenceCapable.ObjectIdFieldConsumer consumer, Object oid)
   {
      if (consumer == null)
         throw new IllegalArgumentException("arg1");
      if (oid instanceof Id == false)
         throw new IllegalArgumentException("arg2");
      Id id = (Id) oid;
      // Hands the id's key to the consumer under empId's field number, 1.
      consumer.storeIntField(1 + jdoInheritedFieldCount, id.empId);
   }

   private static final Department jdoGetdepartment(Employee o)
   {
      // Once a manager is attached, an unloaded department is fetched through getObjectField, and
      // the field's current value is passed along with the request.
      StateManager sm = o.jdoStateManager;
      if (sm == null)
         {
            return o.department;
         }
      else if (sm.isLoaded(o, jdoInheritedFieldCount + 0))
         {
            return o.department;
         }
      else
         {
            return (Department) sm.getObjectField(o, jdoInheritedFieldCount + 0, o.department);
         }
   }

   private static final void jdoSetdepartment(Employee o, Department v)
   {
      StateManager sm = o.jdoStateManager;
      if (sm == null)
         {
            o.department = v;
         }
      else
         {
            // The manager receives both the old and the new value; the field itself is not
            // assigned here.
            sm.setObjectField(o, jdoInheritedFieldCount + 0, o.department, v);
         }
   }

   private static final int jdoGetempId(Employee o)
   {
      return o.empId;
   }

   private static final void jdoSetempId(Employee o, int v)
   {
      StateManager sm = o.jdoStateManager;
      if (sm == null)
         {
            o.empId = v;
         }
      else
         {
            // Key writes go to an attached manager as field 1 with old and new values, so a
            // constructor run after attach would not store the id directly.
            sm.setIntField(o, jdoInheritedFieldCount + 1, o.empId, v);
         }
   }

   private static final String jdoGetfirstName(Employee o)
   {
      // A jdoFlags value of READ_WRITE_OK or below lets reads use the field as it stands.
      // LOAD_REQUIRED, set on attach, sends unloaded fields to the state manager.
      if (o.jdoFlags <= READ_WRITE_OK)
         return o.firstName;
      StateManager sm = o.jdoStateManager;
      if (sm == null)
         {
            return o.firstName;
         }
      else if (sm.isLoaded(o, jdoInheritedFieldCount + 2))
         {
            return o.firstName;
         }
      else
         {
            // For example, after attach (LOAD_REQUIRED) with firstName not yet loaded, the manager
            // is asked for field 2 and given the current value.
            return sm.getStringField(o, jdoInheritedFieldCount + 2, o.firstName);
         }
   }

   private static final void jdoSetfirstName(Employee o, String v)
   {
      // Writes skip the state manager only when jdoFlags is exactly READ_WRITE_OK; any other
      // value goes through the manager when one is attached.
      if (o.jdoFlags == READ_WRITE_OK)
         {
            o.firstName = v;
            return;
         }
      StateManager sm = o.jdoStateManager;
      if (sm == null)
         {
            o.firstName = v;
         }
      else
         {
            // An attached manager gets field 2 with the old and new names and decides how the
            // value is stored.
            sm.setStringField(o, jdoInheritedFieldCount + 2, o.firstName, v);
         }
   }

   private static final String jdoGetlastName(Employee o)
   {
      if (o.jdoFlags <= READ_WRITE_OK)
         return o.lastName;
      StateManager sm = o.jdoStateManager;
      if (sm == null)
         {
            return o.lastName;
         }
      else if (sm.isLoaded(o, jdoInheritedFieldCount + 3))
         {
            return o.lastName;
         }
      else
         {
            // Same path as firstName, using field number 3.
            return sm.getStringField(o, jdoInheritedFieldCount + 3, o.lastName);
         }
   }

   private static final void jdoSetlastName(Employee o, String v)
   {
      if (o.jdoFlags == READ_WRITE_OK)
         {
            o.lastName = v;
            return;
         }
      StateManager sm = o.jdoStateManager;
      if (sm == null)
         {
            o.lastName = v;
         }
      else
         {
            sm.setStringField(o, jdoInheritedFieldCount + 3, o.lastName, v);
         }
   }

   private static final BigDecimal jdoGetsalary(Employee o)
   {
      if (o.jdoFlags <= READ_WRITE_OK)
         return o.salary;
      StateManager sm = o.jdoStateManager;
      if (sm == null)
         {
            return o.salary;
         }
      else if (sm.isLoaded(o, jdoInheritedFieldCount + 4))
         {
            return o.salary;
         }
      else
         {
            // Same path as firstName, using field number 4, cast back to BigDecimal.
            return (BigDecimal) sm.getObjectField(o, jdoInheritedFieldCount + 4, o.salary);
         }
   }

   private static final void jdoSetsalary(Employee o, BigDecimal v)
   {
      if (o.jdoFlags == READ_WRITE_OK)
         {
            o.salary = v;
            return;
         }
      StateManager sm = o.jdoStateManager;
      if (sm == null)
         {
            o.salary = v;
         }
      else
         {
            sm.setObjectField(o, jdoInheritedFieldCount + 4, o.salary, v);
         }
   }

   /**
    *  Inner class that implements the ObjectId class for Employee 
    *  for JDO. 
    */
   public static class Id {
      /**
       * The only state of the id; two ids match exactly when their empId values are equal.
       */
      public int empId;

      public Id()
      {
      }

      /**
       * For example, new Id(5) equals new Id("5"), and both hash to 5.
       */
      public Id(int i)
      {
         this.empId = i;
      }

      public Id(String string)
      {
         this.empId = Integer.parseInt(string);
      }

      /**
      * This is a simple implementation that returns the Id
      */

      /* (non-Javadoc)
      * @see java.lang.Object#hashCode()
      */
      public int hashCode()
      {
         // Equal ids share empId and so hash equally, which keeps hash-based maps consistent with
         // equals.
         return this.empId;
      }

      /**
      * A String containing the  value.
      */

      /* (non-Javadoc)
      * @see java.lang.Object#toString()
      */
      public String toString()
      {
         return Integer.toString(empId);
      }

      /**
      * <code>that</code> The other Id object
      * @return True if object id equals compared with argument.
      */

      /* (non-Javadoc)
      * @see java.lang.Object#equals(java.lang.Object)
      */
      public boolean equals(Object that)
      {
         // instanceof already rejects null, and an instance of an Id subclass with the same empId
         // also compares equal.
         if (that != null && that instanceof Id)
            return this.empId == ((Id) that).empId;
         return false;
      }

      static Class employeeClass;

      static {
         // employeeClass is still null on the first initialization of Id, so Employee is looked up
         // by name here and cached in the static field.
         Class cls = employeeClass;
         if (cls == null)
            {
               cls = sunjdo$classForName$("temp.persistence.gettingstarted.jdo.Employee");
               employeeClass = cls;
            }
         // Registers Employee with the helper when Id is first initialized, separately from the
         // JDOImplHelper.registerClass call in Employee's static block.
         SAPJDOHelper.registerPCClass(cls);
      }
   } // end of Id
}
