/*
 * Maps UserInfo entities to rows of a SQLite table through greenDAO's AbstractDao, keyed by a text
 * memberId rather than a row id. The seventeen columns must stay aligned across the Properties
 * ordinals, the createTable column order, the bind indexes (ordinal plus one) and the cursor
 * positions (offset plus ordinal). The entity's worship list has no SQL type, so worshipConverter
 * turns it into JSON text when binding and parses it back when reading. bindValues serves inserts
 * and updates, the readEntity pair builds or refreshes entities from rows, and
 * updateKeyAfterInsert keeps the caller-supplied memberId as the key.
 */
package com.briredor.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.briredor.bean.Worship;
import com.briredor.db.entity.UserInfo;
import com.briredor.ui.worship.WorshipJsonCodec;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "USER_INFO".
*/
public class UserInfoDao extends AbstractDao<UserInfo, String> {

    public static final String TABLENAME = "USER_INFO";

    /**
     * Properties of entity UserInfo.
     */
    public static class Properties {
        /**
         * memberId is the primary key. Since it is a String and not an INTEGER PRIMARY KEY, it is
         * not tied to SQLite's rowid and must be set before insert.
         */
        public final static Property memberIdColumn = new Property(0, String.class, "memberId", true, "MEMBER_ID");
        public final static Property userNameColumn = new Property(1, String.class, "userName", false, "USER_NAME");
        public final static Property nickNameColumn = new Property(2, String.class, "nickName", false, "NICK_NAME");
        /**
         * Properties typed int (gender, totalCoin, the three state properties, usetType and
         * memberLevel) map to NOT NULL INTEGER columns and are always bound.
         */
        public final static Property genderColumn = new Property(3, int.class, "gender", false, "GENDER");
        public final static Property avatarUrlColumn = new Property(4, String.class, "avatarUrl", false, "AVATAR_URL");
        public final static Property totalCoinColumn = new Property(5, int.class, "totalCoin", false, "TOTAL_COIN");
        public final static Property mobileColumn = new Property(6, String.class, "mobile", false, "MOBILE");
        public final static Property tokenColumn = new Property(7, String.class, "token", false, "TOKEN");
        public final static Property nickNameSetStateColumn = new Property(8, int.class, "nickNameSetState", false, "NICK_NAME_SET_STATE");
        public final static Property bindMobileStateColumn = new Property(9, int.class, "bindMobileState", false, "BIND_MOBILE_STATE");
        public final static Property realNameAuthStateColumn = new Property(10, int.class, "realNameAuthState", false, "REAL_NAME_AUTH_STATE");
        public final static Property realNameColumn = new Property(11, String.class, "realName", false, "REAL_NAME");
        public final static Property idNumberColumn = new Property(12, String.class, "idNumber", false, "ID_NUMBER");
        public final static Property walletBalanceColumn = new Property(13, String.class, "walletBalance", false, "WALLET_BALANCE");
        /**
         * Stored as TEXT although the entity holds a List of Worship; the conversion happens in
         * bindValues and readEntity through worshipConverter.
         */
        public final static Property worshipColumn = new Property(14, String.class, "worship", false, "WORSHIP");
        /**
         * The column name USET_TYPE follows the property name usetType. Existing databases hold
         * this exact column name, so reads depend on the two staying matched.
         */
        public final static Property usetTypeColumn = new Property(15, int.class, "usetType", false, "USET_TYPE");
        public final static Property memberLevelColumn = new Property(16, int.class, "memberLevel", false, "MEMBER_LEVEL");
    }

    /**
     * One codec instance serves every bind and read in this DAO. toJson and parseWorships must
     * agree on the format, or rows written earlier will not parse back.
     */
    private final WorshipJsonCodec worshipConverter = new WorshipJsonCodec();

    public UserInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // MEMBER_ID is declared NOT NULL, so an entity whose memberId is null stays unbound in
        // bindValues and its insert is rejected by this constraint.
        db.execSQL("CREATE TABLE " + constraint + "\"USER_INFO\" (" + //
                "\"MEMBER_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: memberId
                "\"USER_NAME\" TEXT," + // 1: userName
                "\"NICK_NAME\" TEXT," + // 2: nickName
                "\"GENDER\" INTEGER NOT NULL ," + // 3: gender
                "\"AVATAR_URL\" TEXT," + // 4: avatarUrl
                "\"TOTAL_COIN\" INTEGER NOT NULL ," + // 5: totalCoin
                "\"MOBILE\" TEXT," + // 6: mobile
                "\"TOKEN\" TEXT," + // 7: token
                "\"NICK_NAME_SET_STATE\" INTEGER NOT NULL ," + // 8: nickNameSetState
                "\"BIND_MOBILE_STATE\" INTEGER NOT NULL ," + // 9: bindMobileState
                "\"REAL_NAME_AUTH_STATE\" INTEGER NOT NULL ," + // 10: realNameAuthState
                "\"REAL_NAME\" TEXT," + // 11: realName
                "\"ID_NUMBER\" TEXT," + // 12: idNumber
                "\"WALLET_BALANCE\" TEXT," + // 13: walletBalance
                "\"WORSHIP\" TEXT," + // 14: worship
                "\"USET_TYPE\" INTEGER NOT NULL ," + // 15: usetType
                "\"MEMBER_LEVEL\" INTEGER NOT NULL );"); // 16: memberLevel
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, UserInfo entity) {
        // Clearing resets every parameter to NULL, so fields skipped as null do not inherit values
        // bound for the previous entity on this reused statement.
        stmt.clearBindings();
 
        String memberId = entity.getMemberId();
        if (memberId != null) {
            stmt.bindString(1, memberId);
        }
 
        String userName = entity.getUserName();
        if (userName != null) {
            stmt.bindString(2, userName);
        }
 
        String nickName = entity.getNickName();
        if (nickName != null) {
            stmt.bindString(3, nickName);
        }
        // gender is bound directly, since an int has no null case to skip.
        stmt.bindLong(4, entity.getGender());
 
        String avatarUrl = entity.getAvatarUrl();
        if (avatarUrl != null) {
            stmt.bindString(5, avatarUrl);
        }
        stmt.bindLong(6, entity.getTotalCoin());
 
        String mobile = entity.getMobile();
        if (mobile != null) {
            stmt.bindString(7, mobile);
        }
 
        String token = entity.getToken();
        if (token != null) {
            stmt.bindString(8, token);
        }
        stmt.bindLong(9, entity.getNickNameSetState());
        stmt.bindLong(10, entity.getBindMobileState());
        stmt.bindLong(11, entity.getRealNameAuthState());
 
        String realName = entity.getRealName();
        if (realName != null) {
            stmt.bindString(12, realName);
        }
 
        String idNumber = entity.getIdNumber();
        if (idNumber != null) {
            stmt.bindString(13, idNumber);
        }
 
        String walletBalance = entity.getWalletBalance();
        if (walletBalance != null) {
            stmt.bindString(14, walletBalance);
        }
 
        // The list is written as one JSON string at parameter 15. A null list leaves the column
        // NULL, which readEntity turns back into null rather than an empty list.
        List<Worship> worship = entity.getWorship();
        if (worship != null) {
            stmt.bindString(15, worshipConverter.toJson(worship));
        }
        // usetType and memberLevel fill the last two parameters, 16 and 17, matching ordinals 15
        // and 16.
        stmt.bindLong(16, entity.getUsetType());
        stmt.bindLong(17, entity.getMemberLevel());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, UserInfo entity) {
        // Mirrors the DatabaseStatement overload for the platform statement type; both must bind
        // the same columns at the same indexes.
        stmt.clearBindings();
 
        String memberId = entity.getMemberId();
        if (memberId != null) {
            stmt.bindString(1, memberId);
        }
 
        String userName = entity.getUserName();
        if (userName != null) {
            stmt.bindString(2, userName);
        }
 
        String nickName = entity.getNickName();
        if (nickName != null) {
            stmt.bindString(3, nickName);
        }
        stmt.bindLong(4, entity.getGender());
 
        String avatarUrl = entity.getAvatarUrl();
        if (avatarUrl != null) {
            stmt.bindString(5, avatarUrl);
        }
        stmt.bindLong(6, entity.getTotalCoin());
 
        String mobile = entity.getMobile();
        if (mobile != null) {
            stmt.bindString(7, mobile);
        }
 
        String token = entity.getToken();
        if (token != null) {
            stmt.bindString(8, token);
        }
        stmt.bindLong(9, entity.getNickNameSetState());
        stmt.bindLong(10, entity.getBindMobileState());
        stmt.bindLong(11, entity.getRealNameAuthState());
 
        String realName = entity.getRealName();
        if (realName != null) {
            stmt.bindString(12, realName);
        }
 
        String idNumber = entity.getIdNumber();
        if (idNumber != null) {
            stmt.bindString(13, idNumber);
        }
 
        String walletBalance = entity.getWalletBalance();
        if (walletBalance != null) {
            stmt.bindString(14, walletBalance);
        }
 
        List<Worship> worship = entity.getWorship();
        if (worship != null) {
            stmt.bindString(15, worshipConverter.toJson(worship));
        }
        stmt.bindLong(16, entity.getUsetType());
        stmt.bindLong(17, entity.getMemberLevel());
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is text, so it is read with getString; offset points at this entity's first
        // column in the row.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    @Override
    public UserInfo readEntity(Cursor cursor, int offset) {
        // Passes seventeen arguments positionally in column order. Nullable columns are checked
        // with isNull first, and NOT NULL int columns are read directly. The worship text at
        // offset plus 14 goes through parseWorships, so with offset 0 the JSON comes from position
        // 14.
        UserInfo entity = new UserInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // memberId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // userName
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // nickName
            cursor.getInt(offset + 3), // gender
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // avatarUrl
            cursor.getInt(offset + 5), // totalCoin
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // mobile
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // token
            cursor.getInt(offset + 8), // nickNameSetState
            cursor.getInt(offset + 9), // bindMobileState
            cursor.getInt(offset + 10), // realNameAuthState
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // realName
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // idNumber
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // walletBalance
            cursor.isNull(offset + 14) ? null : worshipConverter.parseWorships(cursor.getString(offset + 14)), // worship
            cursor.getInt(offset + 15), // usetType
            cursor.getInt(offset + 16) // memberLevel
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, UserInfo entity, int offset) {
        // Refreshes an existing entity in place, with the same column mapping and worship parsing
        // as the constructor-based variant.
        entity.setMemberId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setUserName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setNickName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setGender(cursor.getInt(offset + 3));
        entity.setAvatarUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setTotalCoin(cursor.getInt(offset + 5));
        entity.setMobile(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setToken(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setNickNameSetState(cursor.getInt(offset + 8));
        entity.setBindMobileState(cursor.getInt(offset + 9));
        entity.setRealNameAuthState(cursor.getInt(offset + 10));
        entity.setRealName(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setIdNumber(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setWalletBalance(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setWorship(cursor.isNull(offset + 14) ? null : worshipConverter.parseWorships(cursor.getString(offset + 14)));
        entity.setUsetType(cursor.getInt(offset + 15));
        entity.setMemberLevel(cursor.getInt(offset + 16));
     }
    
    @Override
    protected final String updateKeyAfterInsert(UserInfo entity, long rowId) {
        // The SQLite row id is ignored because the key is memberId: inserting a user with memberId
        // m1 that lands at row id 7 still returns m1 as the key.
        return entity.getMemberId();
    }

    @Override
    public String getKey(UserInfo entity) {
        // Returns null for a null entity; otherwise returns the memberId, which may itself be
        // null.
        if(entity != null) {
            return entity.getMemberId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(UserInfo entity) {
        // Dereferences entity without a null check. An entity counts as keyed once memberId is
        // non-null, even if no row with that id exists yet.
        return entity.getMemberId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
