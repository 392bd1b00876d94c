package com.teltevio.clientcore.data.ibatis;

import com.teltevio.clientcore.Logger;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.ibatis.builder.xml.XMLMapperBuilder;
import org.apache.ibatis.datasource.pooled.PooledDataSource;
import org.apache.ibatis.io.VFS;
import org.apache.ibatis.jdbc.ScriptRunner;
import org.apache.ibatis.mapping.Environment;
import org.apache.ibatis.session.Configuration;
import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactory;
import org.apache.ibatis.session.SqlSessionFactoryBuilder;
import org.apache.ibatis.transaction.jdbc.JdbcTransactionFactory;

/**
 * The H2 database of the open collection (<collection>/recipes) through MyBatis. A new database
 * gets the schema of schema.sql. Every mapper XML in this package is loaded; its statements are
 * called as getSession().selectList("Namespace.id", param).
 * Sessions are bound to the thread that opens them: DAOs and managers use the calling thread's
 * session (getSession), or open one for their own work (inSession).
 */
public class MyBatis {

	private static final String RESOURCE_DIR = "com/teltevio/clientcore/data/ibatis";
	private static final ThreadLocal<SqlSession> _session = new ThreadLocal<>();
	private static final Map<Thread, SqlSession> _openSessions = new ConcurrentHashMap<>();
	private static SqlSessionFactory _factory;
	private static PooledDataSource _dataSource;

	/**
	 * Opens the database of the collection in collectionDir, creating it when new. Another
	 * database already open is closed first; the same one stays open.
	 */
	public static synchronized void init(String collectionDir) throws Exception {
		String url = "jdbc:h2:" + new File(collectionDir, "recipes").getAbsolutePath();
		if (_dataSource != null && _dataSource.getUrl().equals(url)) {
			return;
		}
		closeDatabase();
		PooledDataSource dataSource = new PooledDataSource("org.h2.Driver", url, "sa", "");
		Configuration configuration = new Configuration(new Environment("collection", new JdbcTransactionFactory(), dataSource));
		configuration.setMapUnderscoreToCamelCase(true);
		configuration.getTypeHandlerRegistry().register(UUID.class, UUIDTypeHandler.class);
		for (String resource : VFS.getInstance().list(RESOURCE_DIR)) {
			if (resource.endsWith(".xml")) {
				try (InputStream in = MyBatis.class.getClassLoader().getResourceAsStream(resource)) {
					new XMLMapperBuilder(in, configuration, resource, configuration.getSqlFragments()).parse();
				}
			}
		}

		try (Connection con = dataSource.getConnection()) {
			if (isNewDatabase(con)) {
				createSchema(con);
			}
		}
		_dataSource = dataSource;
		_factory = new SqlSessionFactoryBuilder().build(configuration);
	}

	private static boolean isNewDatabase(Connection con) throws Exception {
		try (ResultSet tables = con.getMetaData().getTables(null, null, "FOLDERS", null)) {
			return !tables.next();
		}
	}

	private static void createSchema(Connection con) throws Exception {
		Logger.info("Creating the collection database");
		try (Reader schema = new InputStreamReader(MyBatis.class.getResourceAsStream("schema.sql"), StandardCharsets.UTF_8)) {
			ScriptRunner runner = new ScriptRunner(con);
			runner.setAutoCommit(true);
			runner.setStopOnError(true);
			runner.setSendFullScript(false);
			runner.setLogWriter(null);
			runner.runScript(schema);
		}
	}

	/** Binds a session that commits only on commit() to the calling thread. */
	public static void openTransactionSession() {
		open(false);
	}

	/** Binds a session that commits each statement to the calling thread. */
	public static void openAutoCommitSession() {
		open(true);
	}

	private static void open(boolean autoCommit) {
		if (_factory == null) {
			throw new IllegalStateException("No collection database is open.");
		}
		if (_session.get() != null) {
			throw new IllegalStateException("A database session is already open on " + Thread.currentThread().getName());
		}
		SqlSession session = _factory.openSession(autoCommit);
		_session.set(session);
		_openSessions.put(Thread.currentThread(), session);
	}

	public static boolean hasSession() {
		return _session.get() != null;
	}

	/** The session bound to the calling thread. */
	public static SqlSession getSession() {
		SqlSession session = _session.get();
		if (session == null) {
			throw new IllegalStateException("No database session is open on " + Thread.currentThread().getName());
		}
		return session;
	}

	public static void commit() {
		getSession().commit(true);
	}

	/** Closes the calling thread's session; what was not committed is rolled back. */
	public static void closeSession() {
		SqlSession session = _session.get();
		if (session != null) {
			_session.remove();
			_openSessions.remove(Thread.currentThread());
			session.close();
		}
	}

	/**
	 * Runs work in the calling thread's session, or, when it has none, in a new transaction that
	 * is committed when work returns and closed after.
	 */
	public static <T> T inSession(Callable<T> work) throws Exception {
		if (hasSession()) {
			return work.call();
		}
		openTransactionSession();
		try {
			T result = work.call();
			commit();
			return result;
		} finally {
			closeSession();
		}
	}

	/** Closes every pooled connection, which closes the H2 database and releases its files. */
	public static synchronized void closeDatabase() {
		if (_dataSource != null) {
			_dataSource.forceCloseAll();
		}
		_dataSource = null;
		_factory = null;
	}

	public static void printSessions() {
		Logger.debug("Open database sessions: " + _openSessions.size());
		for (Thread thread : _openSessions.keySet()) {
			Logger.debug("  session open on " + thread.getName());
		}
	}
}
