// Stand-in for the IM SDK's SQL string helper.
package cn.jpush.im.android.helper;

import android.text.TextUtils;

public class StringUtils {
    /** "a=? AND b=?" for the columns a and b; the values go in as arguments. */
    public static String buildWhereClause(String[] columns) {
        String[] conditions = new String[columns.length];
        for (int i = 0; i < columns.length; i++) {
            conditions[i] = columns[i] + "=?";
        }
        return TextUtils.join(" AND ", conditions);
    }
}
