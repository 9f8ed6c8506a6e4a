/*
 * Tests Department and Employee mostly without a state manager: their plain getters and setters,
 * their Id classes built from an int or from text, copying the key field between instances and
 * ids, and what each class registers with JDOImplHelper. Field numbers follow the registered field
 * names, which are in alphabetical order. For example, Employee has department 0, empId 1,
 * firstName 2, lastName 3 and salary 4, and Department has depId 0, employees 1 and name 2.
 */
package temp.persistence.gettingstarted.jdo;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.jdo.spi.JDOImplHelper;
import javax.jdo.spi.PersistenceCapable;

import org.junit.Test;

/** Jobs 1 to 4: the two classes on their own, their ids, and their registration. */
public class PersistentClassesTest
{
	private static final JDOImplHelper HELPER = JDOImplHelper.getInstance();

	@Test
	public void departmentHoldsNameAndEmployees()
	{
		Department d = new Department(10);
		Employee ann = new Employee(1), bob = new Employee(2);
		d.setName("Sales");
		d.addEmployee(ann);
		d.addEmployee(bob);
		d.removeEmployee(ann);
		assertEquals("Sales", d.getName());
		// Wrapping the result in a HashSet compares membership only, whatever Set type
		// getEmployees returns.
		assertEquals(Collections.singleton(bob), new HashSet(d.getEmployees()));
		Set replacement = new HashSet(Arrays.asList(ann));
		// setEmployees keeps the given set itself, so later changes to replacement show through
		// the department.
		d.setEmployees(replacement);
		assertSame(replacement, d.getEmployees());
	}

	@Test
	public void addEmployeeCreatesMissingSetAndRemoveToleratesIt()
	{
		Department d = new Department();
		Employee ann = new Employee(1);
		// With the set null, removeEmployee is expected to do nothing, and addEmployee to create a
		// set holding the one employee.
		d.setEmployees(null);
		d.removeEmployee(ann);
		d.addEmployee(ann);
		assertEquals(Collections.singleton(ann), d.getEmployees());
	}

	@Test
	public void employeeHoldsNamesSalaryAndDepartment()
	{
		Employee e = new Employee(5);
		Department d = new Department(10);
		e.setFirstName("Ann");
		e.setLastName("Smith");
		e.setSalary(new BigDecimal("52000"));
		e.setDepartment(d);
		assertEquals(5, e.getEmpId());
		assertEquals("Ann Smith 52000", e.getFirstName() + " " + e.getLastName() + " " + e.getSalary());
		assertSame(d, e.getDepartment());
	}

	@Test
	public void idsFromTextOrIntAreEqualHashAndPrintTheKey()
	{
		// An Id made from text parses the number, and its hashCode is the key itself, so "42"
		// gives 42. toString prints the key back.
		assertEquals(new Department.Id(42), new Department.Id("42"));
		assertEquals(42, new Department.Id("42").hashCode());
		assertEquals("42", new Department.Id(42).toString());
		assertEquals(new Employee.Id(7), new Employee.Id("7"));
		assertEquals(7, new Employee.Id("7").hashCode());
		assertEquals("7", new Employee.Id(7).toString());
		assertNotEquals(new Department.Id(1), new Department.Id(2));
		assertNotEquals(new Employee.Id(1), new Employee.Id(2));
	}

	@Test
	public void idsRefuseTextThatIsNoNumberAndAreUnequalToNullOrOtherTypes()
	{
		// Text that is not a number gives NumberFormatException. equals is false for null and for
		// the other class's Id, even when the key is the same.
		assertThrows(NumberFormatException.class, () -> new Department.Id("ten"));
		assertThrows(NumberFormatException.class, () -> new Employee.Id("seven"));
		assertFalse(new Department.Id(7).equals(null));
		assertFalse(new Employee.Id(7).equals(null));
		assertFalse(new Department.Id(7).equals(new Employee.Id(7)));
		assertFalse(new Employee.Id(7).equals(new Department.Id(7)));
	}

	@Test
	public void keyIsCopiedToAndFromIds()
	{
		Department d = new Department(10);
		// Copying to the id takes the instance's key (10). Copying from Id(11) overwrites the
		// instance's key with 11.
		Object did = d.jdoNewObjectIdInstance();
		d.jdoCopyKeyFieldsToObjectId(did);
		assertEquals(new Department.Id(10), did);
		d.jdoCopyKeyFieldsFromObjectId(new Department.Id(11));
		assertEquals(11, d.getDepId());

		Employee e = new Employee(5);
		Object eid = e.jdoNewObjectIdInstance();
		e.jdoCopyKeyFieldsToObjectId(eid);
		assertEquals(new Employee.Id(5), eid);
		e.jdoCopyKeyFieldsFromObjectId(new Employee.Id(6));
		assertEquals(6, e.getEmpId());
	}

	@Test
	public void keyIsCopiedThroughSupplierAndConsumerAtTheKeyFieldNumber()
	{
		Object[] stored = new Object[2];
		// One proxy implements both interfaces. fetchIntField answers 100 plus the field number
		// asked for, and any other call, the consumer's store, saves its field number and value
		// into stored.
		Object fieldAccess = Proxy.newProxyInstance(getClass().getClassLoader(),
			new Class[] { PersistenceCapable.ObjectIdFieldSupplier.class, PersistenceCapable.ObjectIdFieldConsumer.class },
			(proxy, method, args) -> {
				if (method.getName().equals("fetchIntField"))
					return Integer.valueOf(100 + ((Integer) args[0]).intValue());
				System.arraycopy(args, 0, stored, 0, 2);
				return null;
			});
		PersistenceCapable.ObjectIdFieldSupplier supplier = (PersistenceCapable.ObjectIdFieldSupplier) fieldAccess;
		PersistenceCapable.ObjectIdFieldConsumer consumer = (PersistenceCapable.ObjectIdFieldConsumer) fieldAccess;

		// Department's key depId is field 0, so the supplier gives 100 + 0 and the consumer
		// receives (0, 10). Employee's key empId is field 1, giving 101 and (1, 5).
		Department.Id did = new Department.Id();
		new Department().jdoCopyKeyFieldsToObjectId(supplier, did);
		assertEquals(100, did.depId);
		new Department().jdoCopyKeyFieldsFromObjectId(consumer, new Department.Id(10));
		assertArrayEquals(new Object[] { 0, 10 }, stored);

		Employee.Id eid = new Employee.Id();
		new Employee().jdoCopyKeyFieldsToObjectId(supplier, eid);
		assertEquals(101, eid.empId);
		new Employee().jdoCopyKeyFieldsFromObjectId(consumer, new Employee.Id(5));
		assertArrayEquals(new Object[] { 1, 5 }, stored);
	}

	@Test
	public void keyCopiesRefuseTheOtherClassesIdAndNullSupplierOrConsumer()
	{
		Department d = new Department();
		Employee e = new Employee();
		// Each key copy checks the Id's class and refuses the other class's Id with
		// IllegalArgumentException. A null supplier or consumer gives the same exception.
		assertThrows(IllegalArgumentException.class, () -> d.jdoCopyKeyFieldsToObjectId(new Employee.Id(1)));
		assertThrows(IllegalArgumentException.class, () -> d.jdoCopyKeyFieldsFromObjectId(new Employee.Id(1)));
		assertThrows(IllegalArgumentException.class, () -> e.jdoCopyKeyFieldsToObjectId(new Department.Id(1)));
		assertThrows(IllegalArgumentException.class, () -> e.jdoCopyKeyFieldsFromObjectId(new Department.Id(1)));
		assertThrows(IllegalArgumentException.class, () -> d.jdoCopyKeyFieldsToObjectId((PersistenceCapable.ObjectIdFieldSupplier) null, new Department.Id()));
		assertThrows(IllegalArgumentException.class, () -> d.jdoCopyKeyFieldsFromObjectId((PersistenceCapable.ObjectIdFieldConsumer) null, new Department.Id()));
		assertThrows(IllegalArgumentException.class, () -> e.jdoCopyKeyFieldsToObjectId((PersistenceCapable.ObjectIdFieldSupplier) null, new Employee.Id()));
		assertThrows(IllegalArgumentException.class, () -> e.jdoCopyKeyFieldsFromObjectId((PersistenceCapable.ObjectIdFieldConsumer) null, new Employee.Id()));
	}

	@Test
	public void loadedClassesMakeInstancesAndIdsThroughTheHelper() throws Exception
	{
		Class dept = Class.forName("temp.persistence.gettingstarted.jdo.Department");
		Class emp = Class.forName("temp.persistence.gettingstarted.jdo.Employee");
		// Once both classes are loaded, the test expects them in the helper's registry. A null
		// superclass means Employee has no persistence-capable superclass.
		assertTrue(HELPER.getRegisteredClasses().containsAll(Arrays.asList(dept, emp)));
		assertNull(HELPER.getPersistenceCapableSuperclass(emp));

		// newInstance with a null manager gives a bare instance, and the overload taking an id
		// also sets the key from it. newObjectIdInstance without text gives Id(0).
		assertTrue(HELPER.newInstance(dept, null) instanceof Department);
		assertEquals(10, ((Department) HELPER.newInstance(dept, null, new Department.Id(10))).getDepId());
		assertEquals(7, ((Employee) HELPER.newInstance(emp, null, new Employee.Id(7))).getEmpId());
		assertEquals(new Department.Id(0), HELPER.newObjectIdInstance(dept));
		assertEquals(new Department.Id(7), HELPER.newObjectIdInstance(dept, "7"));
		assertEquals(new Employee.Id(7), HELPER.newObjectIdInstance(emp, "7"));
	}

	@Test
	public void classesRegisterFieldNamesTypesAndFlagsInSwitchOrder() throws Exception
	{
		Class dept = Class.forName("temp.persistence.gettingstarted.jdo.Department");
		Class emp = Class.forName("temp.persistence.gettingstarted.jdo.Employee");
		// Names, types and flags are parallel arrays indexed by field number. The keys depId and
		// empId are MEDIATE_WRITE only, and the Set and Department references are
		// MEDIATE_READ|MEDIATE_WRITE, so they always go through a manager. The plain values are
		// CHECK_READ|CHECK_WRITE, so jdoFlags decide for them.
		assertArrayEquals(new String[] { "depId", "employees", "name" }, HELPER.getFieldNames(dept));
		assertArrayEquals(new Class[] { int.class, Set.class, String.class }, HELPER.getFieldTypes(dept));
		assertArrayEquals(new byte[] { PersistenceCapable.MEDIATE_WRITE, PersistenceCapable.MEDIATE_READ | PersistenceCapable.MEDIATE_WRITE,
			PersistenceCapable.CHECK_READ | PersistenceCapable.CHECK_WRITE }, HELPER.getFieldFlags(dept));
		assertArrayEquals(new String[] { "department", "empId", "firstName", "lastName", "salary" }, HELPER.getFieldNames(emp));
		assertArrayEquals(new Class[] { Department.class, int.class, String.class, String.class, BigDecimal.class }, HELPER.getFieldTypes(emp));
		assertArrayEquals(new byte[] { PersistenceCapable.MEDIATE_READ | PersistenceCapable.MEDIATE_WRITE, PersistenceCapable.MEDIATE_WRITE,
			PersistenceCapable.CHECK_READ | PersistenceCapable.CHECK_WRITE, PersistenceCapable.CHECK_READ | PersistenceCapable.CHECK_WRITE,
			PersistenceCapable.CHECK_READ | PersistenceCapable.CHECK_WRITE }, HELPER.getFieldFlags(emp));
		assertEquals(3, Department.jdoGetManagedFieldCount());
		assertEquals(5, Employee.jdoGetManagedFieldCount());
	}

	@Test
	public void loadingAnIdClassRegistersItsClassWithTheRuntime() throws Exception
	{
		// Loading only the nested Id classes is expected to register the outer classes. The
		// private static registered set is read by reflection because no method exposes it.
		Class.forName("temp.persistence.gettingstarted.jdo.Department$Id");
		Class.forName("temp.persistence.gettingstarted.jdo.Employee$Id");
		Field registered = Class.forName("com.sap.jdo.SAPJDOHelper").getDeclaredField("registered");
		registered.setAccessible(true);
		assertTrue(((Set) registered.get(null)).containsAll(Arrays.asList(Department.class, Employee.class)));
	}
}
