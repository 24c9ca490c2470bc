/*
 * Maps Message entities to rows of a SQLite table through greenDAO's AbstractDao. Four views of
 * the same ten columns must stay aligned: the Properties ordinals, the column order in
 * createTable, the statement indexes in bindValues (ordinal plus one) and the cursor positions in
 * readEntity (offset plus ordinal). createTable and dropTable run during schema setup, and
 * bindValues fills insert and update statements. readEntity builds or refreshes entities from
 * query rows, and updateKeyAfterInsert copies the row id that SQLite assigns back into the entity.
 */
package com.briredor.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.briredor.db.entity.Message;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "MESSAGE".
*/
public class MessageDao extends AbstractDao<Message, Long> {

    public static final String TABLENAME = "MESSAGE";

    /**
     * Properties of entity Message.
     */
    public static class Properties {
        /**
         * The key property maps to the column _id and is the only one flagged as primary key; its
         * ordinal 0 is also its cursor position.
         */
        public final static Property idColumn = new Property(0, Long.class, "id", true, "_id");
        public final static Property titleColumn = new Property(1, String.class, "title", false, "TITLE");
        public final static Property messageColumn = new Property(2, String.class, "message", false, "MESSAGE");
        public final static Property timeColumn = new Property(3, String.class, "time", false, "TIME");
        /**
         * type and category are primitive ints, which is why their columns are NOT NULL and why
         * bindValues and readEntity never check them for null.
         */
        public final static Property typeColumn = new Property(4, int.class, "type", false, "TYPE");
        public final static Property categoryColumn = new Property(5, int.class, "category", false, "CATEGORY");
        public final static Property urlColumn = new Property(6, String.class, "url", false, "URL");
        public final static Property imageColumn = new Property(7, String.class, "image", false, "IMAGE");
        public final static Property tradeIdColumn = new Property(8, String.class, "tradeId", false, "TRADE_ID");
        public final static Property gameIdColumn = new Property(9, String.class, "gameId", false, "GAME_ID");
    }

    public MessageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, calling this on a database that already has the table does
        // nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // An INTEGER PRIMARY KEY column becomes SQLite's rowid, so inserting with id left unbound
        // yields a fresh id, which updateKeyAfterInsert then stores on the entity.
        db.execSQL("CREATE TABLE " + constraint + "\"MESSAGE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"TITLE\" TEXT," + // 1: title
                "\"MESSAGE\" TEXT," + // 2: message
                "\"TIME\" TEXT," + // 3: time
                "\"TYPE\" INTEGER NOT NULL ," + // 4: type
                "\"CATEGORY\" INTEGER NOT NULL ," + // 5: category
                "\"URL\" TEXT," + // 6: url
                "\"IMAGE\" TEXT," + // 7: image
                "\"TRADE_ID\" TEXT," + // 8: tradeId
                "\"GAME_ID\" TEXT);"); // 9: gameId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MESSAGE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Message entity) {
        // Statements are reused between entities, and null fields below are skipped rather than
        // bound. Clearing first therefore resets every parameter to NULL; without it, a null title
        // would keep the previous entity's title.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // Leaving the id unbound inserts NULL into _id, which SQLite replaces with the next row
        // id.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        String message = entity.getMessage();
        if (message != null) {
            stmt.bindString(3, message);
        }
 
        String time = entity.getTime();
        if (time != null) {
            stmt.bindString(4, time);
        }
        stmt.bindLong(5, entity.getType());
        stmt.bindLong(6, entity.getCategory());
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(7, url);
        }
 
        String image = entity.getImage();
        if (image != null) {
            stmt.bindString(8, image);
        }
 
        String tradeId = entity.getTradeId();
        if (tradeId != null) {
            stmt.bindString(9, tradeId);
        }
 
        String gameId = entity.getGameId();
        if (gameId != null) {
            stmt.bindString(10, gameId);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Message entity) {
        // Binds exactly as the DatabaseStatement overload does, for the platform statement type;
        // any column change must be made in both.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        String message = entity.getMessage();
        if (message != null) {
            stmt.bindString(3, message);
        }
 
        String time = entity.getTime();
        if (time != null) {
            stmt.bindString(4, time);
        }
        stmt.bindLong(5, entity.getType());
        stmt.bindLong(6, entity.getCategory());
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(7, url);
        }
 
        String image = entity.getImage();
        if (image != null) {
            stmt.bindString(8, image);
        }
 
        String tradeId = entity.getTradeId();
        if (tradeId != null) {
            stmt.bindString(9, tradeId);
        }
 
        String gameId = entity.getGameId();
        if (gameId != null) {
            stmt.bindString(10, gameId);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the row: with offset 3, the id is read
        // from position 3 and, in readEntity, the title from position 4.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public Message readEntity(Cursor cursor, int offset) {
        // Arguments are positional in column order. isNull is checked before each nullable read,
        // so a NULL column becomes null rather than whatever getLong or getString return for NULL.
        // type and category are read directly because their columns are NOT NULL.
        Message entity = new Message( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // message
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // time
            cursor.getInt(offset + 4), // type
            cursor.getInt(offset + 5), // category
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // url
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // image
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // tradeId
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9) // gameId
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Message entity, int offset) {
        // Refreshes an existing entity in place, using the same column mapping as the
        // constructor-based variant above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMessage(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTime(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setType(cursor.getInt(offset + 4));
        entity.setCategory(cursor.getInt(offset + 5));
        entity.setUrl(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setImage(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setTradeId(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setGameId(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(Message entity, long rowId) {
        // Because _id aliases the rowid, the row id is the key: an insert given row id 42 leaves
        // the entity with id 42 and returns 42.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Message entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Message entity) {
        // Unlike getKey, this dereferences entity without a null check. A Message whose id is
        // still null counts as keyless.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
