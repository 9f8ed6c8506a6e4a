/*
 * Builds a department with two employees that point to it and sit in its set, makes each one
 * persistent through the state manager and prints its lifecycle flags, then changes one field of
 * each employee and prints the flags again. It then fetches the first employee by object id into a
 * fresh instance and reads every field in registered order, printing for each whether the manager
 * had it loaded before and after the read. Last, it prints both classes' registered field names.
 */
import java.math.BigDecimal;

import javax.jdo.spi.JDOImplHelper;
import javax.jdo.spi.PersistenceCapable;

import com.sap.jdo.SAPStateManager;

import temp.persistence.gettingstarted.jdo.Department;
import temp.persistence.gettingstarted.jdo.Employee;

/**
 * Does the runtime's part for Department and Employee through the stand-in state manager:
 * makes a department with two employees persistent, changes them, and fetches one by its id.
 */
public class GettingStarted
{
	public static void main(String[] args)
	{
		Department sales = new Department(10);
		sales.setName("Sales");
		Employee ann = newEmployee(1, "Ann", "Smith", "52000", sales);
		Employee bob = newEmployee(2, "Bob", "Jones", "48000", sales);

		PersistenceCapable[] all = { sales, ann, bob };
		for (int i = 0; i < all.length; i++)
		{
			// makePersistent attaches a new manager, copies every managed field into it and
			// records it under the object id that fetch looks up further down.
			SAPStateManager.makePersistent(all[i]);
			printState(all[i]);
		}

		ann.setLastName("Miller");
		bob.setSalary(new BigDecimal("50000"));
		System.out.println("changed: " + ann.getFirstName() + " " + ann.getLastName() + ", " + bob.getFirstName() + " earns " + bob.getSalary());
		printState(ann);
		printState(bob);

		// The fetched employee is a new object, not ann. Its manager holds a copy of the stored
		// values with no field loaded yet.
		SAPStateManager sm = SAPStateManager.fetch(Employee.class, ann.jdoGetObjectId());
		Employee fetched = (Employee) sm.getInstance();
		System.out.println("fetched employee " + fetched.getEmpId());
		String[] names = JDOImplHelper.getInstance().getFieldNames(Employee.class);
		for (int i = 0; i < names.length; i++)
		{
			// Asking before and after each read shows which reads went through the manager, since
			// a read that loads a field turns false into true.
			boolean before = sm.isLoaded(fetched, i);
			Object value = read(fetched, i);
			System.out.println("  " + names[i] + " = " + value + " (loaded before: " + before + ", after: " + sm.isLoaded(fetched, i) + ")");
		}

		System.out.println("Department fields: " + String.join(", ", JDOImplHelper.getInstance().getFieldNames(Department.class)));
		System.out.println("Employee fields: " + String.join(", ", names));
	}

	private static Employee newEmployee(int id, String first, String last, String salary, Department dept)
	{
		Employee emp = new Employee(id);
		emp.setFirstName(first);
		emp.setLastName(last);
		emp.setSalary(new BigDecimal(salary));
		emp.setDepartment(dept);
		dept.addEmployee(emp);
		return emp;
	}

	/**
	 * The case numbers follow the alphabetical field order that getFieldNames returns, and default
	 * covers field 4, salary.
	 */
	private static Object read(Employee emp, int field)
	{
		switch (field)
		{
			case 0: return emp.getDepartment().getName();
			case 1: return Integer.valueOf(emp.getEmpId());
			case 2: return emp.getFirstName();
			case 3: return emp.getLastName();
			default: return emp.getSalary();
		}
	}

	/**
	 * Each jdoIs query is answered by the attached manager.
	 */
	private static void printState(PersistenceCapable pc)
	{
		System.out.println(pc.getClass().getSimpleName() + " " + pc.jdoGetObjectId() + ": persistent " + pc.jdoIsPersistent() + ", new " + pc.jdoIsNew()
			+ ", dirty " + pc.jdoIsDirty() + ", deleted " + pc.jdoIsDeleted() + ", transactional " + pc.jdoIsTransactional());
	}
}
