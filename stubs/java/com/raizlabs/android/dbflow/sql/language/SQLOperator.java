// Stand-in for DBFlow (com.raizlabs.android.dbflow), which no registry here serves: a small
// replacement of the members the app calls, on Android's own SQLite.
package com.raizlabs.android.dbflow.sql.language;

import java.util.List;

/**
 * A condition that writes its SQL with ? marks and adds its values, in order, to args.
 */
public interface SQLOperator {

    void appendConditionToQuery(StringBuilder sql, List<String> args);
}
