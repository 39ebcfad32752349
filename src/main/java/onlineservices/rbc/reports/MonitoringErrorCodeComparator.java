/*
 * Orders error codes so that APP_RBC_FAILEDEXTPOWER comes first and the rest follow in reverse
 * declaration order, so id 56 sorts before id 1.
 */
package onlineservices.rbc.reports;

import java.util.Comparator;

public class MonitoringErrorCodeComparator implements Comparator<ErrorCode> {
    @Override
    public int compare(ErrorCode o1, ErrorCode o2) {
        final int result;
        if (o1 == o2)
            result = 0;
        else if (ErrorCode.APP_RBC_FAILEDEXTPOWER.equals(o1))
            result = -1;
        else if (ErrorCode.APP_RBC_FAILEDEXTPOWER.equals(o2))
            result = 1;
        else result = - o1.compareTo(o2);

        return result;
    }
}
