/*
 * STAND-IN for the Oracle server behind ConnDriver.getOracleConnection: H2 keeps an XMLTYPE column
 * as a CLOB, and this wrapper of an H2 connection hands such values back as oracle.xdb.XMLType
 * objects built from the stored text, as the Oracle driver would. It answers only the few
 * Oracle-specific calls that building an XMLType makes.
 */
package ibase.system.config;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;

import oracle.jdbc.OracleConnection;
import oracle.jdbc.oracore.OracleTypeOPAQUE;
import oracle.sql.OpaqueDescriptor;
import oracle.sql.SQLName;
import oracle.sql.TypeDescriptor;
import oracle.xdb.XMLType;

class XMLTypeConnection
{
	static OracleConnection wrap(Connection conn)
	{
		// One-element arrays let the lambda reach the proxy, made after it. The descriptor is
		// built once per connection, on first request.
		Object[] xmlTypeDescriptor = new Object[1];
		OracleConnection[] oracleConn = new OracleConnection[1];
		oracleConn[0] = (OracleConnection) Proxy.newProxyInstance(XMLTypeConnection.class.getClassLoader(),
				new Class[] { oracle.jdbc.internal.OracleConnection.class }, (proxy, method, args) -> {
					String name = method.getName();
					if (name.equals("prepareStatement"))
					{
						// Statements are wrapped so that their result sets turn CLOB values into
						// XMLType.
						return wrap(PreparedStatement.class, invoke(conn, method, args), oracleConn[0]);
					}
					// Plain JDBC methods go straight to the H2 connection.
					if (method.getDeclaringClass().isAssignableFrom(Connection.class))
					{
						return invoke(conn, method, args);
					}
					if (name.equals("getDescriptor") || name.equals("doGetDescriptor"))
					{
						if (xmlTypeDescriptor[0] == null)
						{
							xmlTypeDescriptor[0] = new OpaqueDescriptor(new SQLName("SYS", "XMLTYPE", oracleConn[0]),
									new OracleTypeOPAQUE(TypeDescriptor.XMLTYPETOID, 1, 0, (short) 0, "SYS.XMLTYPE", 7L), oracleConn[0]);
						}
						return xmlTypeDescriptor[0];
					}
					if (name.equals("physicalConnectionWithin"))
					{
						// The proxy answers as its own physical connection.
						return proxy;
					}
					if (name.equals("getProtocolType"))
					{
						return "thin";
					}
					// Any other Oracle-only call does nothing: zero or false for a primitive
					// return type, null otherwise.
					return defaultValue(method.getReturnType());
				});
		return oracleConn[0];
	}

	/**
	 * A statement whose result sets give CLOB values as XMLType.
	 */
	private static <T> T wrap(Class<T> type, Object target, OracleConnection oracleConn)
	{
		return type.cast(Proxy.newProxyInstance(XMLTypeConnection.class.getClassLoader(), new Class[] { type }, (proxy, method, args) -> {
			Object result = invoke(target, method, args);
			// Result sets returned by statement calls are wrapped. A result set's own results are
			// not wrapped again.
			if (result instanceof ResultSet && type != ResultSet.class)
			{
				return wrap(ResultSet.class, result, oracleConn);
			}
			// Only getObject by column index on a CLOB column converts. getObject by label and
			// getString still give text.
			if (type == ResultSet.class && method.getName().equals("getObject") && args.length == 1 && args[0] instanceof Integer
					&& ((ResultSet) target).getMetaData().getColumnType((Integer) args[0]) == Types.CLOB && result != null)
			{
				return new XMLType(oracleConn, ((ResultSet) target).getString((Integer) args[0]));
			}
			return result;
		}));
	}

	private static Object invoke(Object target, Method method, Object[] args) throws Throwable
	{
		try
		{
			return method.invoke(target, args);
		}
		catch (InvocationTargetException e)
		{
			// Throws the real cause, so callers see the SQLException and not the reflection
			// wrapper.
			throw e.getCause();
		}
	}

	private static Object defaultValue(Class<?> type)
	{
		// A fresh array's element is the type's default: 0, false or '\0'.
		return type.isPrimitive() && type != void.class ? Array.get(Array.newInstance(type, 1), 0) : null;
	}
}
