/*
 * Holds the six strings describing one database connection (moniker, JDBC driver, database URL,
 * user name, password and default query), set together by the constructor and changed one at a
 * time through the setters. Being Serializable, its serialized form includes all six fields, the
 * password among them.
 */
package edu.taldetor.ipac.thoth;

import java.io.Serializable;

/* *********************************************************************
**
** Constructs and stores properties associated with a database connection.
**
** *********************************************************************
*/

public class Connection
    implements Serializable {


    private String moniker;
    private String jdbcDriver;
    private String databaseUrl;
    private String userName;
    private String password;
    private String defaultQuery;


    /**
     * All parameters are String and are stored in the order moniker, driver, URL, user, password,
     * query, so swapped arguments still compile; no value is checked, and nulls are kept as given.
     */
    public Connection(String m, String j, String d, String u, String p, String q) {

        moniker        = m;
        jdbcDriver     = j;
        databaseUrl    = d;
        userName       = u;
        password       = p;
        defaultQuery   = q;
    }

    // Accessor methods.

    public String getMoniker()           { return moniker;       }
    public String getJdbcDriver()        { return jdbcDriver;    }
    public String getDatabaseUrl()       { return databaseUrl;   }
    public String getUserName()          { return userName;      }
    public String getPassword()          { return password;      }
    public String getDefaultQuery()      { return defaultQuery;  }


    // Mutator methods.

    public void setMoniker(String m)           { moniker = m;       }
    public void setJdbcDriver(String j)        { jdbcDriver = j;    }
    public void setDatabaseUrl(String d)       { databaseUrl = d;   }
    public void setUserName(String u)          { userName = u;      }
    public void setPassword(String p)          { password = p;      }
    public void setDefaultQuery(String q)      { defaultQuery = q;  }
}
