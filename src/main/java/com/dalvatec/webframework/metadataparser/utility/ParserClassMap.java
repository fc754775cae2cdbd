package com.dalvatec.webframework.metadataparser.utility;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Reads the parser property file - holds the name of the parser classes and
 * paths
 * 
 */
public class ParserClassMap {

	File propertyFile;

	static Hashtable classes;
	static Hashtable interfaces;

	public ParserClassMap() {
		super();
	}

	public void readPropertyFile(String propertyFileLocation) {
		try {
			// The tables are static and rebuilt on each call, so every instance shares the last
			// file read.
			classes = new Hashtable();
			interfaces = new Hashtable();
			Properties property = new Properties();
			property.load(new FileInputStream(new File(propertyFileLocation)));

			Enumeration e = property.keys();
			while (e.hasMoreElements()) {
				String key = (String) e.nextElement();
				// these are the interface variables
				if (key.startsWith("interface%")) {
					// A key such as "interface%Foo" is stored under "Foo", the text after the
					// first '%'.
					interfaces.put(key.substring(key.indexOf("%") + 1),
							readInterfaceClass((String) property.get(key)));
				} else {
					classes.put(key, readInterfaceClass((String) property
							.get(key)));
				}
			}

		} catch (Exception e) {
			// A class that fails to load ends the loop here, leaving the tables partly filled.
			e.printStackTrace();
		}
	}
	
	/**
	 * This method returns a HashTable for the JAVA class provided
	 * @param className - a String reference to the fully qualified JAVA Class Name
	 * @return A Hashtable, keyed by variable name, of all variables on a class.
	 */
	public static Hashtable getClassLocation(String className) {
		return (Hashtable) classes.get(className);
	}

	/**
	 * Method which returns a specific interface parameter.  This method is used only for those
	 * classes which implement an interface.
	 * @param interfaceName - a String reference to the name of the interface.
	 * @param variableName - a String reference to the name of the specific variable being retrieved.
	 * @return The string representation of the variable's value.
	 */
	public static String getInterfaceVariable(String interfaceName,
			String variableName) {

		// An unknown interface name makes the outer lookup return null, so this throws.
		return (String) ((Hashtable) interfaces.get(interfaceName))
				.get(variableName);
	}

	/**
	 * Method which returns the values of class parameters.  This method assumes that
	 * application classes have their values stored as class variables on the java
	 * objects themselves.
	 * @param className - a String reference to the name of the class on which the variable is located.
	 * @param variableName - a String reference to the name of the specific variable being retrieved.
	 * @return The string representation of the variable's value.
	 */
	public static String getClassVariable(String className, String variableName) {
		// An unknown class name throws here as well.
		return (String) ((Hashtable) classes.get(className)).get(variableName);
	}
	
	/**
	 * Reads the public fields of the named class into a Hashtable, keyed by field name.
	 */
	private Hashtable readInterfaceClass(String className) {
		Hashtable values = new Hashtable();
		try {

			Class javaClass = Class.forName(className);
			// Only public fields are read, including inherited ones.
			Field[] fields = javaClass.getFields();
			for (int i = 0; i < fields.length; i++) {
				Field f = fields[i];
				String name = f.getName();
				String value = "";
				try {
					// Static fields ignore the instance argument. Instance fields or null values
					// throw, so their entry keeps the empty string.
					value = f.get(f).toString();
				} catch (Exception e) {
					//do nothing
				}
				values.put(name, value);

			}

		} catch (Exception e) {
			System.out.println(className);
			e.printStackTrace();
			throw new RuntimeException("Cannot load class " + className, e);
		}

		return values;
	}
}
