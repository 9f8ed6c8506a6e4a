/*
 * Tests Department and Employee once a state manager is attached: the lifecycle flags and ids
 * after makePersistent, how jdoFlags decide whether a checked field's read or write goes through
 * the manager, and that mediated fields always go through it. It also tests the argument and state
 * checks of the provide, replace and copy methods, and how jdoReplaceStateManager hands an
 * instance over. Persistent instances are kept in one static map keyed by object id for the whole
 * run, so each test uses its own ids (20, 30, 40 and so on) and never replaces another test's
 * record.
 */
package temp.persistence.gettingstarted.jdo;

import static org.junit.Assert.*;

import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.util.Collections;
import java.util.Set;

import javax.jdo.spi.PersistenceCapable;
import javax.jdo.spi.StateManager;

import org.junit.Test;

import com.sap.jdo.SAPStateManager;

/** Job 5: the classes managed through the runtime's state manager (the stand-in). */
public class ManagedStateTest
{
	/**
	 * Links both ways: the employee points to d, and d's set holds the employee. Neither is
	 * persistent yet.
	 */
	private static Employee employee(int id, Department d)
	{
		Employee e = new Employee(id);
		e.setFirstName("Ann");
		e.setLastName("Smith");
		e.setSalary(new BigDecimal("52000"));
		e.setDepartment(d);
		d.addEmployee(e);
		return e;
	}

	/** An employee and its department "Sales", both made persistent. */
	private static Employee persisted(int depId)
	{
		// The department key is depId and the employee key is depId + 1. For example,
		// persisted(20) gives Department.Id(20) and Employee.Id(21), which later fetches depend
		// on.
		Department d = new Department(depId);
		d.setName("Sales");
		Employee e = employee(depId + 1, d);
		SAPStateManager.makePersistent(d);
		SAPStateManager.makePersistent(e);
		return e;
	}

	@Test
	public void madePersistentChangedAndFetchedById()
	{
		Employee e = persisted(20);
		Department d = e.getDepartment();
		// Right after makePersistent, both are persistent, new and transactional but not dirty,
		// because providing fields only marks them loaded. The object id is built from the key
		// field, and the transactional id is the same object id.
		assertEquals("persistent new transactional", state(d));
		assertEquals("persistent new transactional", state(e));
		assertEquals(new Employee.Id(21), e.jdoGetObjectId());
		assertEquals(new Department.Id(20), d.jdoGetTransactionalObjectId());

		// makePersistent left every field loaded, so jdoReplaceFlags gave READ_OK and this checked
		// write goes to e's manager. That manager stores the value and sets dirty, while d's
		// manager is untouched and stays clean.
		e.setSalary(new BigDecimal("60000"));
		assertEquals(new BigDecimal("60000"), e.getSalary());
		assertEquals("persistent new dirty transactional", state(e));
		assertEquals("persistent new transactional", state(d));
		// makeDirty marks the whole department dirty, whatever field name it is given.
		d.jdoMakeDirty("name");
		assertEquals("persistent new dirty transactional", state(d));

		// fetch clones the stored values, so f sees the 60000 written through e's manager. Its own
		// manager has nothing loaded and is not new.
		SAPStateManager sm = SAPStateManager.fetch(Employee.class, new Employee.Id(21));
		Employee f = (Employee) sm.getInstance();
		assertNotSame(e, f);
		assertEquals(21, f.getEmpId());
		assertEquals("persistent transactional", state(f));
		// Field 2 is firstName. Reading it loads it through the manager, so isLoaded goes from
		// false to true.
		assertFalse(sm.isLoaded(f, 2));
		assertEquals("Ann", f.getFirstName());
		assertTrue(sm.isLoaded(f, 2));
		assertEquals(new BigDecimal("60000"), f.getSalary());
		// The stored value for department is the very object that was provided, so the fetched
		// employee shares it.
		assertSame(d, f.getDepartment());

		// deletePersistent only sets the deleted flag. The instance stays persistent and
		// transactional.
		sm.deletePersistent();
		assertEquals("persistent deleted transactional", state(f));
	}

	/**
	 * Joins the set flags in a fixed order and trims the trailing space, so an instance with no
	 * flags gives the empty string.
	 */
	private static String state(PersistenceCapable pc)
	{
		return ((pc.jdoIsPersistent() ? "persistent " : "") + (pc.jdoIsNew() ? "new " : "") + (pc.jdoIsDirty() ? "dirty " : "")
			+ (pc.jdoIsDeleted() ? "deleted " : "") + (pc.jdoIsTransactional() ? "transactional" : "")).trim();
	}

	@Test
	public void flagsDecideWhenCheckedFieldsSkipTheManager()
	{
		Employee e = persisted(30);
		Department d = e.getDepartment();
		// dd and fe are fetched, so none of their fields are loaded. The assertions expect their
		// unloaded strings to read INITIAL and the salary to read 0.
		Department dd = (Department) SAPStateManager.fetch(Department.class, new Department.Id(30)).getInstance();
		Employee fe = (Employee) SAPStateManager.fetch(Employee.class, new Employee.Id(31)).getInstance();

		// READ_OK and READ_WRITE_OK: reads take the field as it stands, unloaded or not.
		byte[] readable = { PersistenceCapable.READ_OK, PersistenceCapable.READ_WRITE_OK };
		for (int i = 0; i < readable.length; i++)
		{
			// Assigning jdoFlags directly overrides what replacingFlags gave, so each flag value
			// can be tried on the same instances.
			dd.jdoFlags = fe.jdoFlags = readable[i];
			assertEquals("INITIAL", dd.getName());
			assertEquals("INITIAL INITIAL 0", fe.getFirstName() + " " + fe.getLastName() + " " + fe.getSalary());
		}
		// LOAD_REQUIRED: reads of unloaded fields go to the manager.
		dd.jdoFlags = fe.jdoFlags = PersistenceCapable.LOAD_REQUIRED;
		// These reads load from the fetched managers' copies, which still hold the values given at
		// makePersistent.
		assertEquals("Sales", dd.getName());
		assertEquals("Ann Smith 52000", fe.getFirstName() + " " + fe.getLastName() + " " + fe.getSalary());

		// READ_WRITE_OK: writes skip the manager; any other flag sends them through it.
		d.jdoFlags = e.jdoFlags = PersistenceCapable.READ_WRITE_OK;
		// With READ_WRITE_OK the checked setters write the fields directly. The instances change,
		// but no dirty flag is set, and fresh fetches still show the stored values.
		write(d, e, "Direct", "Bo", "Lee", BigDecimal.ONE);
		assertFalse(d.jdoIsDirty() || e.jdoIsDirty());
		assertEquals("Direct Bo Lee 1", d.getName() + " " + e.getFirstName() + " " + e.getLastName() + " " + e.getSalary());
		assertEquals("Sales Ann Smith 52000", stored(d, e));
		// READ_OK sends checked writes to the managers, which store them and mark dirty, so fresh
		// fetches now see them.
		d.jdoFlags = e.jdoFlags = PersistenceCapable.READ_OK;
		write(d, e, "Managed", "Cy", "Day", BigDecimal.TEN);
		assertTrue(d.jdoIsDirty() && e.jdoIsDirty());
		assertEquals("Managed Cy Day 10", stored(d, e));
	}

	private static void write(Department d, Employee e, String name, String first, String last, BigDecimal salary)
	{
		d.setName(name);
		e.setFirstName(first);
		e.setLastName(last);
		e.setSalary(salary);
	}

	/** The values that the managers of d and e hold, read through fresh instances. */
	private static String stored(Department d, Employee e)
	{
		// Fresh instances have nothing loaded, so each read loads from the stored values. What is
		// shown is what d's and e's managers hold, not the current fields of d and e.
		Department sd = (Department) SAPStateManager.fetch(Department.class, d.jdoGetObjectId()).getInstance();
		Employee se = (Employee) SAPStateManager.fetch(Employee.class, e.jdoGetObjectId()).getInstance();
		return sd.getName() + " " + se.getFirstName() + " " + se.getLastName() + " " + se.getSalary();
	}

	@Test
	public void departmentAndEmployeesAlwaysAskTheManager()
	{
		Employee e = persisted(40);
		Department d = e.getDepartment();
		// Per PersistentClassesTest, employees and department are MEDIATE_READ|MEDIATE_WRITE.
		// Their reads and writes therefore go to the manager even under the READ_WRITE_OK set
		// below.
		SAPStateManager dsm = SAPStateManager.fetch(Department.class, new Department.Id(40));
		SAPStateManager esm = SAPStateManager.fetch(Employee.class, new Employee.Id(41));
		Department dd = (Department) dsm.getInstance();
		Employee fe = (Employee) esm.getInstance();
		dd.jdoFlags = fe.jdoFlags = PersistenceCapable.READ_WRITE_OK;
		assertEquals(Collections.singleton(e), dd.getEmployees());
		assertSame(d, fe.getDepartment());

		Set none = Collections.EMPTY_SET;
		dd.setEmployees(none);
		fe.setDepartment(null);
		// Both writes reached the managers despite READ_WRITE_OK, so both managers are dirty and
		// hand back exactly the values written.
		assertTrue(dsm.isDirty(dd) && esm.isDirty(fe));
		assertSame(none, dd.getEmployees());
		assertNull(fe.getDepartment());
	}

	@Test
	public void provideAndReplaceRefuseUnknownFieldsNullArraysAndNoManager()
	{
		// With no manager attached, provide and replace throw IllegalStateException for every
		// field number the class has: 0 to 2 for Department and 0 to 4 for Employee.
		Department d = new Department(50);
		Employee e = new Employee(51);
		for (int i = 0; i < 3; i++)
		{
			final int field = i;
			assertThrows(IllegalStateException.class, () -> d.jdoProvideField(field));
			assertThrows(IllegalStateException.class, () -> d.jdoReplaceField(field));
		}
		for (int i = 0; i < 5; i++)
		{
			final int field = i;
			assertThrows(IllegalStateException.class, () -> e.jdoProvideField(field));
			assertThrows(IllegalStateException.class, () -> e.jdoReplaceField(field));
		}
		SAPStateManager.makePersistent(d);
		SAPStateManager.makePersistent(e);
		PersistenceCapable[] both = { d, e };
		for (int i = 0; i < both.length; i++)
		{
			PersistenceCapable pc = both[i];
			// count is one past the last field number (3 for Department, 5 for Employee). It and
			// -1 lie just outside the valid range and give IllegalArgumentException, and so does a
			// null field-number array.
			int count = i == 0 ? 3 : 5;
			assertThrows(IllegalArgumentException.class, () -> pc.jdoProvideField(count));
			assertThrows(IllegalArgumentException.class, () -> pc.jdoReplaceField(-1));
			assertThrows(IllegalArgumentException.class, () -> pc.jdoProvideFields(null));
			assertThrows(IllegalArgumentException.class, () -> pc.jdoReplaceFields(null));
		}
	}

	@Test
	public void copyFieldsBetweenInstancesOfOneManager()
	{
		Department d = new Department(60);
		d.setName("Sales");
		SAPStateManager sm = SAPStateManager.makePersistent(d);
		Department copy = new Department();
		// jdoCopyFields needs both instances under one manager, so copy is first given d's
		// manager. Field numbers 0 to 2 cover every Department field.
		copy.jdoReplaceStateManager(sm);
		copy.jdoCopyFields(d, new int[] { 0, 1, 2 });
		assertEquals(60, copy.getDepId());
		// The employee set is expected to be the same Set object, not a copy.
		assertSame(d.getEmployees(), copy.getEmployees());
		assertEquals("Sales", copy.getName());

		Employee e = employee(61, d);
		SAPStateManager esm = SAPStateManager.makePersistent(e);
		Employee ecopy = new Employee();
		ecopy.jdoReplaceStateManager(esm);
		ecopy.jdoCopyFields(e, new int[] { 0, 1, 2, 3, 4 });
		assertEquals("61 Ann Smith 52000", ecopy.getEmpId() + " " + ecopy.getFirstName() + " " + ecopy.getLastName() + " " + ecopy.getSalary());
		assertSame(d, ecopy.getDepartment());
		// 5 is one past Employee's last field number, so it is refused.
		assertThrows(IllegalArgumentException.class, () -> ecopy.jdoCopyFields(e, new int[] { 5 }));
	}

	@Test
	public void copyFieldsRefusesNoManagerOtherClassNullNumbersAndOtherManager()
	{
		Department d = new Department(70);
		Employee e = employee(71, d);
		Department stray = new Department(72);
		Employee strayEmployee = new Employee(73);
		// No instance has a manager yet, so these copies throw IllegalStateException.
		assertThrows(IllegalStateException.class, () -> stray.jdoCopyFields(d, new int[] { 0 }));
		assertThrows(IllegalStateException.class, () -> strayEmployee.jdoCopyFields(e, new int[] { 1 }));
		SAPStateManager.makePersistent(d);
		SAPStateManager.makePersistent(e);
		SAPStateManager.makePersistent(stray);
		SAPStateManager.makePersistent(strayEmployee);
		// With managers attached, each of these gives IllegalArgumentException: a source of the
		// other class, a null field array, or a source under a different manager (each stray
		// instance has its own).
		assertThrows(IllegalArgumentException.class, () -> d.jdoCopyFields(e, new int[] { 0 }));
		assertThrows(IllegalArgumentException.class, () -> e.jdoCopyFields(d, new int[] { 0 }));
		assertThrows(IllegalArgumentException.class, () -> d.jdoCopyFields(d, null));
		assertThrows(IllegalArgumentException.class, () -> e.jdoCopyFields(e, null));
		assertThrows(IllegalArgumentException.class, () -> d.jdoCopyFields(stray, new int[] { 2 }));
		assertThrows(IllegalArgumentException.class, () -> e.jdoCopyFields(strayEmployee, new int[] { 2 }));
	}

	@Test
	public void replaceStateManagerHandsOverThroughTheAttachedOne()
	{
		Department d = new Department(80);
		Employee e = new Employee(81);
		SAPStateManager first = SAPStateManager.makePersistent(d);
		SAPStateManager.makePersistent(e);
		// The attached manager's replacingStateManager returns the proposed null, so the manager
		// is dropped. Every state flag then reads false and the object id is null.
		d.jdoReplaceStateManager(null);
		e.jdoReplaceStateManager(null);
		assertEquals("", state(d) + state(e));
		assertNull(d.jdoGetObjectId());
		// With no manager attached the new one is taken as given, and the flags become
		// LOAD_REQUIRED. On jdoReplaceFlags, first answers READ_OK for e too, because
		// replacingFlags ignores which instance asks and only checks first's own loaded array,
		// whose three Department fields are all loaded.
		d.jdoReplaceStateManager(first);
		e.jdoReplaceStateManager(first);
		assertEquals(PersistenceCapable.LOAD_REQUIRED, d.jdoFlags);
		assertEquals(PersistenceCapable.LOAD_REQUIRED, e.jdoFlags);
		d.jdoReplaceFlags();
		e.jdoReplaceFlags();
		assertEquals(PersistenceCapable.READ_OK, d.jdoFlags);
		assertEquals(PersistenceCapable.READ_OK, e.jdoFlags);

		// An attached manager may keep the instance: the answer of replacingStateManager stands.
		StateManager keeper = (StateManager) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { StateManager.class },
			(proxy, method, args) -> proxy);
		Department kept = new Department();
		Employee keptEmployee = new Employee();
		kept.jdoReplaceStateManager(keeper);
		keptEmployee.jdoReplaceStateManager(keeper);
		// These calls go to keeper's replacingStateManager. The proxy answers every call with
		// itself, so it returns keeper and keeper stays attached.
		kept.jdoReplaceStateManager(first);
		keptEmployee.jdoReplaceStateManager(first);
		assertSame(keeper, kept.jdoStateManager);
		assertSame(keeper, keptEmployee.jdoStateManager);
	}
}
