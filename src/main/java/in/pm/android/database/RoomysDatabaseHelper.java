/*
 * Opens the app's SQLite database through OrmLite and creates one table for each of ten model
 * classes. It hands out one Dao per model, built on first use and cached. When the stored schema
 * version is lower than DbVersion, onUpgrade drops every table and recreates it, so all local rows
 * are lost. Each getter keeps its Dao in a field until close() clears the fields, so getters
 * called afterwards build new Daos. SQL errors are printed rather than thrown, so a getter can
 * return null.
 */
package in.pm.android.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import in.pm.android.model.Appointments;
import in.pm.android.model.Broadcast;
import in.pm.android.model.BrokerRequest;
import in.pm.android.model.ClosedCustomer;
import in.pm.android.model.Customer;
import in.pm.android.model.GeneralNotify;
import in.pm.android.model.Notify;
import in.pm.android.model.Pictures;
import in.pm.android.model.Property;
import in.pm.android.model.RSSFeedData;

import java.sql.SQLException;

public class RoomysDatabaseHelper extends OrmLiteSqliteOpenHelper {

    /**
     * File name of the database; changing it makes the helper open a different file.
     */
    private static final String DbNAME = "roomsyDb";
    /**
     * Raising this number triggers onUpgrade on the next open, which wipes every table.
     */
    private static final int DbVersion = 15;
    /**
     * Cached Daos, each null until its getter first succeeds and null again after close().
     */
    Dao<Property, Long> propertyDao;
    Dao<Pictures, Long> picturesDao;
    Dao<Customer, Long> customerDao;
    Dao<Appointments, Long> appointmentsLongDao;
    Dao<BrokerRequest, Long> brokerRequestLongDao;
    Dao<Notify, Long> notifyLongDao;
    Dao<ClosedCustomer, Long> closedCustomerLongDao;
    Dao<GeneralNotify, Long> generalNotifyLongDao;
    Dao<RSSFeedData, Long> rssFeedDataLongDao;
    Dao<Broadcast, Long> broadcastLongDao;

    /**
     * A null cursor factory makes SQLite use its default cursor.
     */
    public RoomysDatabaseHelper(Context context) {
        super(context, DbNAME, null, DbVersion);
    }

    /**
     * Runs when the database has no schema yet and creates the ten tables in this order. An
     * SQLException stops the remaining creates and is only printed, so later tables are left
     * missing.
     */
    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            Log.d("OncreateRoomysDB", "Oncreate runs");
            TableUtils.createTable(connectionSource, Property.class);
            TableUtils.createTable(connectionSource, Pictures.class);
            TableUtils.createTable(connectionSource, Customer.class);
            TableUtils.createTable(connectionSource, Appointments.class);
            TableUtils.createTable(connectionSource, BrokerRequest.class);
            TableUtils.createTable(connectionSource, Notify.class);
            TableUtils.createTable(connectionSource, ClosedCustomer.class);
            TableUtils.createTable(connectionSource, GeneralNotify.class);
            TableUtils.createTable(connectionSource, RSSFeedData.class);
            TableUtils.createTable(connectionSource, Broadcast.class);

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Both version numbers are ignored, so any upgrade drops all ten tables and rebuilds them. The
     * true flag makes dropTable ignore errors such as a table that does not exist.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        Log.d("OnUpgrade", "the current DB version is " + oldVersion);
        try {
            Log.d("OnUpgrade", "Dropping tables !!!");
            TableUtils.dropTable(connectionSource, Property.class, true);
            TableUtils.dropTable(connectionSource, Pictures.class, true);
            TableUtils.dropTable(connectionSource, Customer.class, true);
            TableUtils.dropTable(connectionSource, Appointments.class, true);
            TableUtils.dropTable(connectionSource, ClosedCustomer.class, true);
            TableUtils.dropTable(connectionSource, BrokerRequest.class, true);
            TableUtils.dropTable(connectionSource, Notify.class, true);
            TableUtils.dropTable(connectionSource, GeneralNotify.class, true);
            TableUtils.dropTable(connectionSource, RSSFeedData.class, true);
            TableUtils.dropTable(connectionSource, Broadcast.class, true);
            // Recreating through onCreate keeps one table list for both paths, so a table added to
            // onCreate must also be dropped above.
            onCreate(database, connectionSource);
        } catch (SQLException e) {
            // If an SQLException reaches here, onCreate is skipped and the remaining tables stay
            // as they were.
            Log.d("OnUpgrade", "Drop tables failed");
            e.printStackTrace();
        }
    }


    /**
     * Builds the Property Dao via getDao on the first call and caches it. On SQLException it
     * returns null, and the next call tries again.
     */
    public Dao<Property, Long> getPropertyDao() {
        if (null == propertyDao) {
            try {
                propertyDao = getDao(Property.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return propertyDao;
    }

    /**
     * Same build-once-and-cache steps as getPropertyDao, for Pictures.
     */
    public Dao<Pictures, Long> getPicturesDao() {
        if ((null == picturesDao)) {
            try {
                picturesDao = getDao(Pictures.class);
            } catch (SQLException exception) {
                exception.printStackTrace();
            }
        }
        return picturesDao;
    }

    public Dao<Customer, Long> getCustomerDao() {
        if (null == customerDao) {
            try {
                customerDao = getDao(Customer.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return customerDao;
    }

    /**
     * Caches into appointmentsLongDao despite the shorter getter name.
     */
    public Dao<Appointments, Long> getAppointmentsDao() {
        if (null == appointmentsLongDao) {
            try {
                appointmentsLongDao = getDao(Appointments.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return appointmentsLongDao;
    }

    /**
     * Same lazy, cached pattern, returning null if getDao fails.
     */
    public Dao<BrokerRequest, Long> getBrokerRequestLongDao() {
        if (null == brokerRequestLongDao) {
            try {
                brokerRequestLongDao = getDao(BrokerRequest.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return brokerRequestLongDao;
    }

    public Dao<Notify, Long> getNotifyLongDao() {
        if (null == notifyLongDao) {
            try {
                notifyLongDao = getDao(Notify.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return notifyLongDao;
    }

    public Dao<ClosedCustomer, Long> getClosedCustomerLongDao() {
        if (null == closedCustomerLongDao) {
            try {
                closedCustomerLongDao = getDao(ClosedCustomer.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return closedCustomerLongDao;
    }

    public Dao<GeneralNotify, Long> getGeneralNotifyLongDao() {
        if (null == generalNotifyLongDao) {
            try {
                generalNotifyLongDao = getDao(GeneralNotify.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return generalNotifyLongDao;
    }

    public Dao<RSSFeedData, Long> getRssFeedDataLongDao() {
        if (null == rssFeedDataLongDao) {
            try {
                rssFeedDataLongDao = getDao(RSSFeedData.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return rssFeedDataLongDao;
    }

    /**
     * Same pattern for Broadcast, the last table created in onCreate.
     */
    public Dao<Broadcast, Long> getBroadcastLongDao() {
        if (null == broadcastLongDao) {
            try {
                broadcastLongDao = getDao(Broadcast.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return broadcastLongDao;
    }

    /**
     * Closes the connection first, then drops every cached Dao, so getters called after a reopen
     * fetch new Daos rather than ones tied to the closed source.
     */
    @Override
    public void close() {
        super.close();
        propertyDao = null;
        picturesDao = null;
        customerDao = null;
        appointmentsLongDao = null;
        brokerRequestLongDao = null;
        notifyLongDao = null;
        closedCustomerLongDao = null;
        generalNotifyLongDao = null;
        rssFeedDataLongDao = null;
        broadcastLongDao = null;

    }
}
