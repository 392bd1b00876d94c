/*
 * For each row H2 fires this trigger on, copies the old row's synch_entity_id and the trigger's
 * table name into DELETED_ENTITIES. Rows without a server_inserted_on value or without an entity
 * id are skipped.
 */
package com.teltevio.desktop.data.ibatis;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.h2.tools.TriggerAdapter;

public class DeletedEntitiesTrigger extends TriggerAdapter  {
	
	private String _tableName;

	@Override
	public void init(Connection con,  String schemaName,  String triggerName,  String tableName,  boolean before,  int type) throws SQLException {
		super.init(con, schemaName, triggerName, tableName, before, type);
		// The table name H2 passes at init is kept so that fire can record which table the row
		// came from.
		_tableName = tableName;
	}
	
	public void fire(Connection con, ResultSet oldRow, ResultSet newRow) throws SQLException {
	
		// JDBC getLong returns 0 for SQL NULL, so a row holding NULL and a row holding 0 are both
		// skipped.
		long serverInsertedOn = oldRow.getLong("server_inserted_on");
		if (serverInsertedOn == 0l) {
			return;
		}
		
		Object entityId = oldRow.getObject("synch_entity_id");
		if (entityId == null) {
			return;
		}
		
		try (PreparedStatement st = con.prepareStatement("insert into DELETED_ENTITIES VALUES (?, ?)")) {
			st.setObject(1, entityId);
			st.setString(2, _tableName);
			st.executeUpdate();
		}

	}	

}
