/*
 * Shifts a date given as text by one day forward or backward and returns it in the same separator
 * style. getDate splits the string and handles month ends, February and year boundaries by hand
 * with a leap-year check. It then rebuilds the text with zero-padded month and day. Input must
 * hold three numeric parts; too few parts or a non-number throws at split or parse time.
 */
package com.calmeto.smartclient.utils;

import java.util.ArrayList;
import java.util.List;

public class tools {
    /**
     * isright picks +1 day when true and -1 day when false; isgang picks '-' over '/' for both
     * parsing and output. For example 2023-12-31 forward gives 2024-01-01, and 2023/03/01 backward
     * gives 2023/02/28.
     */
    public static String getDate(boolean isright, boolean istian, String data, boolean isgang) {//true +，false -  ,是否天
        //data 格式为 yyyy-MM-dd（isgang）或 yyyy/MM/dd
        String year = "";//年
        String month = "";//月
        String day = "";//日
        if (isgang) {
            year = data.split("-")[0];
            month = data.split("-")[1];
            day = data.split("-")[2];
        } else {
            year = data.split("/")[0];
            month = data.split("/")[1];
            day = data.split("/")[2];
        }
        int yearx = Integer.parseInt(year);
        int moutnx = Integer.parseInt(month);
        int dayx = Integer.parseInt(day);
        // Months with 31 days, stored as text and compared after parseInt.
        List<String> xxdata = new ArrayList<>();
        xxdata.add("1");
        xxdata.add("3");
        xxdata.add("5");
        xxdata.add("7");
        xxdata.add("8");
        xxdata.add("10");
        xxdata.add("12");

        List<String> yydata = new ArrayList<>();
        yydata.add("4");
        yydata.add("6");
        yydata.add("9");
        yydata.add("11");

        // Gregorian rule, so 2000 is a leap year and 1900 is not; it is computed from the input
        // year before any year change.
        boolean isLeapYear = (yearx % 4 == 0 && yearx % 100 != 0) || yearx % 400 == 0;

        // Checked first because the 31-day branch below excludes month 1 day 1, so without this
        // 2024-01-01 minus one day would end up as day 0 instead of rolling to the previous year.
        if (moutnx == 1 && dayx == 1 && !isright) {//1月1号往前，则为上一年12月31号
            moutnx = 12;
            yearx = yearx - 1;
            dayx = 31;
        } else if (moutnx == 2) {//是否2月了

            if (dayx == 29) {//如果闰月29天，则+1为下个月的的1号，-1则为本月的28号
                if (isright) {
                    dayx = 1;
                    moutnx = moutnx + 1;
                } else {
                    dayx = dayx - 1;
                }
            } else if (dayx == 28) {//28号：闰年正常+-，否则+1为下个月的1号
                // For 2024-02-28 forward the leap test gives 2024-02-29; for 2023-02-28 forward it
                // gives 2023-03-01.
                if (isLeapYear) {
                    if (isright) {
                        dayx = dayx + 1;

                    } else {
                        dayx = dayx - 1;
                    }
                } else {
                    if (isright) {
                        dayx = 1;
                        moutnx = moutnx + 1;
                    } else {
                        dayx = dayx - 1;
                    }
                }
            } else if (dayx == 1) {//2月1号天，+1 则为2号，-1，则为1月31号
                if (isright) {
                    dayx = dayx + 1;
                } else {
                    moutnx = moutnx - 1;
                    dayx = 31;
                }
            } else {
                if (isright) {
                    dayx = dayx + 1;

                } else {
                    dayx = dayx - 1;
                }
            }
        } else {
            //其他月份：31天的月份与30天的月份分别处理
            for (int i = 0; i < xxdata.size(); i++) {
                if (moutnx == Integer.parseInt(xxdata.get(i))) {
                    if (dayx == 31) {
                        if (isright) {
                            dayx = 1;
                            moutnx = moutnx + 1;
                            if (moutnx > 12) {//12月31号往后，则为下一年1月1号
                                moutnx = 1;
                                yearx = yearx + 1;
                            }
                        } else {
                            dayx = dayx - 1;
                        }
                    } else {
                        // Month 1 is excluded because going back from January 1 is handled above;
                        // going forward from it just adds a day.
                        if (dayx == 1 && (moutnx != 1)) {
                            if (isright) {
                                dayx = dayx + 1;
                            } else {
                                moutnx = moutnx - 1;
                                // Going back from March 1 lands on February, whose length comes
                                // from the leap test; the two loops below then set 31 or 30 for
                                // any other month, and February matches neither.
                                if (moutnx == 2) {
                                    if (isLeapYear) {
                                        dayx = 29;
                                    } else {
                                        dayx = 28;
                                    }
                                }
                                for (int j = 0; j < xxdata.size(); j++) {
                                    if (moutnx == Integer.parseInt(xxdata.get(j))) {
                                        dayx = 31;
                                    }
                                }
                                for (int j = 0; j < yydata.size(); j++) {
                                    if (moutnx == Integer.parseInt(yydata.get(j))) {
                                        dayx = 30;
                                    }
                                }
                            }
                        } else {
                            if (isright) {
                                dayx = dayx + 1;

                            } else {
                                dayx = dayx - 1;
                            }
                        }

                    }
                    istian = true;
                    break;
                }
            }

            if (!istian) {
                for (int i = 0; i < yydata.size(); i++) {
                    if (moutnx == Integer.parseInt(yydata.get(i))) {
                        // No year rollover is needed here because the latest 30-day month is 11,
                        // so moving forward stays within the year.
                        if (dayx == 30) {
                            if (isright) {
                                dayx = 1;
                                moutnx = moutnx + 1;
                            } else {
                                dayx = dayx - 1;
                            }
                        } else {
                            if (dayx == 1) {
                                if (isright) {
                                    dayx = dayx + 1;
                                } else {
                                    // Every month before a 30-day month (3, 5, 8, 10) has 31 days,
                                    // so stepping back from the 1st always lands on the 31st.
                                    moutnx = moutnx - 1;
                                    dayx = 31;
                                }
                            } else {
                                if (isright) {
                                    dayx = dayx + 1;
                                } else {
                                    dayx = dayx - 1;
                                }
                            }
                        }
                    }
                }
            }

        }
        String mounth = moutnx + "";
        String daydy = dayx + "";
        // Month and day are zero-padded to two digits, so 3 becomes 03; the year is printed as
        // parsed, so 0999 comes back as 999.
        if (moutnx < 10) {
            mounth = "0" + moutnx;
        }
        if (dayx < 10) {
            daydy = "0" + dayx;
        }
        String dayss;

        if (isgang) {
            dayss = yearx + "-" + mounth + "-" + daydy;
        } else {
            dayss = yearx + "/" + mounth + "/" + daydy;
        }
        return dayss;
    }
}
