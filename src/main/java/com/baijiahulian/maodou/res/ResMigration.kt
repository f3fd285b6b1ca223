/*
 * Room migrations that rewrite the resource tables when the schema version moves across these
 * ranges. Each nested class extends Room's Migration with a start and end version, and its migrate
 * method runs raw SQL on the open database. Room chains them when an upgrade spans several steps,
 * so going from 4 to 7 runs the 4→5, 5→6 and 6→7 classes in that order. DynamicResource rows and
 * ResourceType rows share typeName values, so a row in one table is paired with a row of the same
 * typeName in the other. The reset migrations clear a table before seeding it, so whatever the
 * latest reset inserts is the whole final content of that table.
 */
package com.baijiahulian.maodou.res

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.ixtavan.ei.common.utils.XLog

/**
 * Holds the migrations only as nested classes; none reads or writes state in the outer class, so
 * each one is built and handed to Room on its own.
 */
class ResMigration {
    /**
     * Goes from version 2 straight to 4, so a database at version 3 is not covered by this class;
     * only DynamicResource is touched, while ResourceType keeps whatever rows it had.
     */
    class ResetDBMigration_2_4 : Migration(2, 4) {
        override fun migrate(database: SupportSQLiteDatabase) {
            XLog.debug("ResetDBMigration_2_3", "migrate")
            // Clears every existing row so the table ends up holding exactly the seven rows
            // inserted below, whatever it held before.
            database.execSQL("DELETE FROM `DynamicResource`;")
            // Resets the AUTOINCREMENT counter for the table and then removes its sqlite_sequence
            // entry. With the entry gone, SQLite works out the next id from the largest id
            // present, which is 6 after the inserts below. These statements rely on
            // sqlite_sequence existing, which SQLite creates only when some table uses
            // AUTOINCREMENT.
            database.execSQL("update sqlite_sequence set seq = 0 where name = 'DynamicResource'")
            database.execSQL("DELETE FROM sqlite_sequence WHERE name = 'DynamicResource';")
            // Ids are given explicitly, so the order of the inserts does not decide them. OR
            // REPLACE removes any row that conflicts on a key before inserting, so a clash
            // overwrites instead of failing the migration. For example, typeName 'gushi_payweb'
            // gets id 0, version 13 and uploadType 0.
            database.execSQL(
                "INSERT OR REPLACE INTO `DynamicResource` (id,resource,typeName,version,uploadType) " +
                        "VALUES(0, '支付包', 'gushi_payweb', 13, 0)"
            )
            database.execSQL(
                "INSERT OR REPLACE INTO `DynamicResource` (id,resource,typeName,version,uploadType) " +
                        "VALUES(1, '记忆宝箱', 'gushi_memory', 3, 0)"
            )
            database.execSQL(
                "INSERT OR REPLACE INTO `DynamicResource` (id,resource,typeName,version,uploadType) " +
                        "VALUES(2, '复习课', 'gushi_reviewclass', 6, 0)"
            )
            database.execSQL(
                "INSERT OR REPLACE INTO `DynamicResource` (id,resource,typeName,version,uploadType) " +
                        "VALUES(3, '游戏大厅', 'gushi_gamehall', 1, 0)"
            )
            database.execSQL(
                "INSERT OR REPLACE INTO `DynamicResource` (id,resource,typeName,version,uploadType) " +
                        "VALUES(4, '客户端', 'gushi_app', 0, 0)"
            )
            // The same version value for this row is written again by the 5→6 and 6→7 resets.
            database.execSQL(
                "INSERT OR REPLACE INTO `DynamicResource` (id,resource,typeName,version,uploadType) " +
                        "VALUES(5, '语音库', 'gushi_voice',1655989472,0)"
            )
            database.execSQL(
                "INSERT OR REPLACE INTO `DynamicResource` (id,resource,typeName,version,uploadType) " +
                        "VALUES(6, '读古诗动画课', 'gushi_readpoem',1, 0)"
            )
        }
    }

    /**
     * Adds the interaction resource without clearing anything: one ResourceType row and one
     * DynamicResource row, both with id 7 and typeName 'gushi_interaction'.
     */
    class InterActionMigration_4_5 : Migration(4, 5) {
        override fun migrate(database: SupportSQLiteDatabase) {
            XLog.debug("InterActionMigration_4_5", "migrate 1")
            // The ResourceType row is written before the DynamicResource row that names the same
            // typeName. Because of OR REPLACE, an existing ResourceType row with typeId 7 is
            // overwritten rather than raising a conflict.
            database.execSQL(
                "INSERT OR REPLACE INTO `ResourceType` (typeId,typeName,zipPath,fileName) " +
                        "VALUES(7, 'gushi_interaction','/','animationInteraction.zip')"
            )
            // Id 7 follows the ids 0 to 6 seeded by the 2→4 reset, so on that upgrade path the two
            // sets join without a collision.
            database.execSQL(
                "INSERT OR REPLACE INTO `DynamicResource` (id,resource,typeName,version,uploadType) " +
                        "VALUES(7, '视频互动', 'gushi_interaction',1, 0)"
            )
            XLog.debug("InterActionMigration_4_5", "migrate 2")
        }
    }

    /**
     * 清空并重写 DynamicResource 与 ResourceType 两张表
     */
    class ResetDBMigration_5_6 : Migration(5, 6) {
        /**
         * Unlike the 2→4 reset, this also rebuilds ResourceType, so both tables end with eight
         * rows, ids 0 to 7, and one ResourceType row for each DynamicResource typeName.
         */
        override fun migrate(database: SupportSQLiteDatabase) {
            XLog.debug("ResetDBMigration_5_6", "migrate")

            // Same clear-and-reseed sequence as the 2→4 reset, followed by the interaction row
            // that the 4→5 step added. A database therefore reaches version 6 with the same
            // DynamicResource content, no matter which earlier steps ran.
            database.execSQL("DELETE FROM `DynamicResource`;")
            database.execSQL("update sqlite_sequence set seq = 0 where name = 'DynamicResource'")
            database.execSQL("DELETE FROM sqlite_sequence WHERE name = 'DynamicResource';")
            database.execSQL(
                "INSERT OR REPLACE INTO `DynamicResource` (id,resource,typeName,version,uploadType) " +
                        "VALUES(0, '支付包', 'gushi_payweb', 13, 0)"
            )
            database.execSQL(
                "INSERT OR REPLACE INTO `DynamicResource` (id,resource,typeName,version,uploadType) " +
                        "VALUES(1, '记忆宝箱', 'gushi_memory', 3, 0)"
            )
            database.execSQL(
                "INSERT OR REPLACE INTO `DynamicResource` (id,resource,typeName,version,uploadType) " +
                        "VALUES(2, '复习课', 'gushi_reviewclass', 6, 0)"
            )
            database.execSQL(
                "INSERT OR REPLACE INTO `DynamicResource` (id,resource,typeName,version,uploadType) " +
                        "VALUES(3, '游戏大厅', 'gushi_gamehall', 1, 0)"
            )
            database.execSQL(
                "INSERT OR REPLACE INTO `DynamicResource` (id,resource,typeName,version,uploadType) " +
                        "VALUES(4, '客户端', 'gushi_app', 0, 0)"
            )
            database.execSQL(
                "INSERT OR REPLACE INTO `DynamicResource` (id,resource,typeName,version,uploadType) " +
                        "VALUES(5, '语音库', 'gushi_voice',1655989472,0)"
            )
            database.execSQL(
                "INSERT OR REPLACE INTO `DynamicResource` (id,resource,typeName,version,uploadType) " +
                        "VALUES(6, '读古诗动画课', 'gushi_readpoem',1, 0)"
            )
            database.execSQL(
                "INSERT OR REPLACE INTO `DynamicResource` (id,resource,typeName,version,uploadType) " +
                        "VALUES(7, '视频互动', 'gushi_interaction',1, 0)"
            )

            // ResourceType is cleared and its sequence entry reset only after DynamicResource is
            // fully written. The inserts that follow restore typeIds 0 to 7, each typeName
            // matching a DynamicResource row above.
            database.execSQL("DELETE FROM `ResourceType`;")
            database.execSQL("update sqlite_sequence set seq = 0 where name = 'ResourceType'")
            database.execSQL("DELETE FROM sqlite_sequence WHERE name = 'ResourceType';")
            database.execSQL(
                "INSERT OR REPLACE INTO `ResourceType` (typeId,typeName,zipPath,fileName) " +
                        "VALUES(0, 'gushi_payweb', '/', 'payweb.zip')"
            )
            database.execSQL(
                "INSERT OR REPLACE INTO `ResourceType` (typeId,typeName,zipPath,fileName) " +
                        "VALUES(1, 'gushi_memory', '/', 'Memory.zip')"
            )
            database.execSQL(
                "INSERT OR REPLACE INTO `ResourceType` (typeId,typeName,zipPath,fileName) " +
                        "VALUES(2, 'gushi_reviewclass', '/', 'ReviewClass.zip')"
            )
            database.execSQL(
                "INSERT OR REPLACE INTO `ResourceType` (typeId,typeName,zipPath,fileName) " +
                        "VALUES(3, 'gushi_gamehall', '/', 'GameCenter.zip')"
            )
            // The client package is the only entry with zipPath '/app' and a file ending in .apk;
            // every other ResourceType row here uses '/' and a .zip file.
            database.execSQL(
                "INSERT OR REPLACE INTO `ResourceType` (typeId,typeName,zipPath,fileName) " +
                        "VALUES(4, 'gushi_app', '/app', 'app.apk')"
            )

            database.execSQL(
                "INSERT OR REPLACE INTO `ResourceType` (typeId,typeName,zipPath,fileName) " +
                        "VALUES(5, 'gushi_voice', '/', 'voice.zip')"
            )

            database.execSQL(
                "INSERT OR REPLACE INTO `ResourceType` (typeId,typeName,zipPath,fileName) " +
                        "VALUES(6, 'gushi_readpoem', '/', 'ReadPoem.zip')"
            )
            database.execSQL(
                "INSERT OR REPLACE INTO `ResourceType` (typeId,typeName,zipPath,fileName) " +
                        "VALUES(7, 'gushi_interaction', '/', 'animationInteraction.zip')"
            )
        }
    }

    /**
     * 增加飞车游戏，清空并重写 DynamicResource 与 ResourceType 两张表
     */
    class ResetDBMigration_6_7 : Migration(6, 7) {
        /**
         * Repeats the full 5→6 content and adds id 8, 'gushi_memory_3d', to both tables, giving
         * nine rows in each. Both tables are cleared first, so a later version that changes a
         * single entry must list every row again, not only the new one.
         */
        override fun migrate(database: SupportSQLiteDatabase) {
            XLog.debug("ResetDBMigration_5_6", "migrate")

            database.execSQL("DELETE FROM `DynamicResource`;")
            database.execSQL("update sqlite_sequence set seq = 0 where name = 'DynamicResource'")
            database.execSQL("DELETE FROM sqlite_sequence WHERE name = 'DynamicResource';")
            database.execSQL(
                "INSERT OR REPLACE INTO `DynamicResource` (id,resource,typeName,version,uploadType) " +
                        "VALUES(0, '支付包', 'gushi_payweb', 13, 0)"
            )
            database.execSQL(
                "INSERT OR REPLACE INTO `DynamicResource` (id,resource,typeName,version,uploadType) " +
                        "VALUES(1, '记忆宝箱', 'gushi_memory', 3, 0)"
            )
            database.execSQL(
                "INSERT OR REPLACE INTO `DynamicResource` (id,resource,typeName,version,uploadType) " +
                        "VALUES(2, '复习课', 'gushi_reviewclass', 6, 0)"
            )
            database.execSQL(
                "INSERT OR REPLACE INTO `DynamicResource` (id,resource,typeName,version,uploadType) " +
                        "VALUES(3, '游戏大厅', 'gushi_gamehall', 1, 0)"
            )
            database.execSQL(
                "INSERT OR REPLACE INTO `DynamicResource` (id,resource,typeName,version,uploadType) " +
                        "VALUES(4, '客户端', 'gushi_app', 0, 0)"
            )
            database.execSQL(
                "INSERT OR REPLACE INTO `DynamicResource` (id,resource,typeName,version,uploadType) " +
                        "VALUES(5, '语音库', 'gushi_voice',1655989472,0)"
            )
            database.execSQL(
                "INSERT OR REPLACE INTO `DynamicResource` (id,resource,typeName,version,uploadType) " +
                        "VALUES(6, '读古诗动画课', 'gushi_readpoem',1, 0)"
            )
            database.execSQL(
                "INSERT OR REPLACE INTO `DynamicResource` (id,resource,typeName,version,uploadType) " +
                        "VALUES(7, '视频互动', 'gushi_interaction',1, 0)"
            )
            // The new DynamicResource row has version 0 and uploadType 0. Its typeName matches the
            // ResourceType row with typeId 8 inserted at the end.
            database.execSQL(
                "INSERT OR REPLACE INTO `DynamicResource` (id,resource,typeName,version,uploadType) " +
                        "VALUES(8, '飞车游戏', 'gushi_memory_3d',0, 0)"
            )

            // Clears and reseeds ResourceType the same way as the 5→6 reset does.
            database.execSQL("DELETE FROM `ResourceType`;")
            database.execSQL("update sqlite_sequence set seq = 0 where name = 'ResourceType'")
            database.execSQL("DELETE FROM sqlite_sequence WHERE name = 'ResourceType';")
            database.execSQL(
                "INSERT OR REPLACE INTO `ResourceType` (typeId,typeName,zipPath,fileName) " +
                        "VALUES(0, 'gushi_payweb', '/', 'payweb.zip')"
            )
            database.execSQL(
                "INSERT OR REPLACE INTO `ResourceType` (typeId,typeName,zipPath,fileName) " +
                        "VALUES(1, 'gushi_memory', '/', 'Memory.zip')"
            )
            database.execSQL(
                "INSERT OR REPLACE INTO `ResourceType` (typeId,typeName,zipPath,fileName) " +
                        "VALUES(2, 'gushi_reviewclass', '/', 'ReviewClass.zip')"
            )
            database.execSQL(
                "INSERT OR REPLACE INTO `ResourceType` (typeId,typeName,zipPath,fileName) " +
                        "VALUES(3, 'gushi_gamehall', '/', 'GameCenter.zip')"
            )
            database.execSQL(
                "INSERT OR REPLACE INTO `ResourceType` (typeId,typeName,zipPath,fileName) " +
                        "VALUES(4, 'gushi_app', '/app', 'app.apk')"
            )

            database.execSQL(
                "INSERT OR REPLACE INTO `ResourceType` (typeId,typeName,zipPath,fileName) " +
                        "VALUES(5, 'gushi_voice', '/', 'voice.zip')"
            )

            database.execSQL(
                "INSERT OR REPLACE INTO `ResourceType` (typeId,typeName,zipPath,fileName) " +
                        "VALUES(6, 'gushi_readpoem', '/', 'ReadPoem.zip')"
            )
            database.execSQL(
                "INSERT OR REPLACE INTO `ResourceType` (typeId,typeName,zipPath,fileName) " +
                        "VALUES(7, 'gushi_interaction', '/', 'animationInteraction.zip')"
            )
            // New entry for 'gushi_memory_3d', stored at zipPath '/' as memory_3d.zip; the other
            // eight rows are unchanged from version 6.
            database.execSQL(
                "INSERT OR REPLACE INTO `ResourceType` (typeId,typeName,zipPath,fileName) " +
                        "VALUES(8, 'gushi_memory_3d', '/', 'memory_3d.zip')"
            )
        }
    }
}
