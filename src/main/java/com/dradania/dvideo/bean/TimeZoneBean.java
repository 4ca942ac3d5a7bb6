/*
 * Builds a fixed, ordered list of timezone choices, each pairing a UTC offset id with a display
 * label, then rewrites every id from "sign HH:MM:SS" into a phrase such as "+ 5 hour + 30
 * minutes". The label is what toString returns, so anything that renders a bean as text shows the
 * label while the id carries the rewritten offset. Each call to getTimeZone creates a new list and
 * new beans and changes only those, so calls share no state. The bean fields are public and can be
 * changed by any caller afterwards.
 */
package com.dradania.dvideo.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Plain holder for one timezone choice: an offset id plus its human-readable label, with no
 * validation of either.
 */
public class TimeZoneBean {

    /**
     * In the list built by getTimeZone this starts as "sign HH:MM:SS" and ends as "sign H hour" or
     * "sign H hour sign M minutes". Seconds are dropped by the rewrite. Several beans share the
     * same id, so it cannot serve as a unique key.
     */
    public String id;
    /**
     * Label shown to users; every entry built here begins with its "(UTC...)" offset so the list
     * reads in order.
     */
    public String name;

    /**
     * Stores both values exactly as given; the id format is only interpreted later by the rewrite
     * loop in getTimeZone.
     */
    public TimeZoneBean(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Returning the label means any list or text view that relies on toString displays
     * "(UTC+09:00) Seoul" rather than the object identity.
     */
    @Override
    public String toString() {
        return name;
    }

    /**
     * Returns a new ArrayList each time, in ascending offset order from minus twelve hours to plus
     * thirteen, with the ids already rewritten before the list is handed back.
     */
    public static List<TimeZoneBean> getTimeZone() {

        List<TimeZoneBean> list = new ArrayList<>();

        list.add(new TimeZoneBean("- 12:00:00", "(UTC-12:00) International Date Line West"));
        list.add(new TimeZoneBean("- 11:00:00", "(UTC-11:00) Coordinated Universal Time-11"));
        list.add(new TimeZoneBean("- 10:00:00", "(UTC-10:00) Hawaii"));
        list.add(new TimeZoneBean("- 09:00:00", "(UTC-09:00) Alaska"));
        list.add(new TimeZoneBean("- 08:00:00", "(UTC-08:00) Baja California"));
        list.add(new TimeZoneBean("- 08:00:00", "(UTC-08:00) Pacific Time (US & Canada)"));
        list.add(new TimeZoneBean("- 07:00:00", "(UTC-07:00) Arizona"));
        list.add(new TimeZoneBean("- 07:00:00", "(UTC-07:00) Chihuahua; La Paz; Mazatlan"));
        list.add(new TimeZoneBean("- 07:00:00", "(UTC-07:00) Mountain Time (US & Canada)"));
        list.add(new TimeZoneBean("- 06:00:00", "(UTC-06:00) Central America"));
        list.add(new TimeZoneBean("- 06:00:00", "(UTC-06:00) Central Time (US & Canada)"));
        list.add(new TimeZoneBean("- 06:00:00", "(UTC-06:00) Guadalajara; Mexico City; Monterrey"));
        list.add(new TimeZoneBean("- 06:00:00", "(UTC-06:00) Saskatchewan"));
        list.add(new TimeZoneBean("- 05:00:00", "(UTC-05:00) Bogota; Lima; Quito"));
        list.add(new TimeZoneBean("- 05:00:00", "(UTC-05:00) Eastern Time (US & Canada)"));
        list.add(new TimeZoneBean("- 05:00:00", "(UTC-05:00) Indiana (East)"));
        // Non-whole-hour offsets such as this one are the only entries that take the minutes
        // branch of the rewrite below.
        list.add(new TimeZoneBean("- 04:30:00", "(UTC-04:30) Caracas"));
        list.add(new TimeZoneBean("- 04:00:00", "(UTC-04:00) Asuncion"));
        list.add(new TimeZoneBean("- 04:00:00", "(UTC-04:00) Atlantic Time (Canada)"));
        list.add(new TimeZoneBean("- 04:00:00", "(UTC-04:00) Cuiaba"));
        list.add(new TimeZoneBean("- 04:00:00", "(UTC-04:00) Georgetown; La Paz; Manaus; San Juan"));
        list.add(new TimeZoneBean("- 04:00:00", "(UTC-04:00) Santiago"));
        list.add(new TimeZoneBean("- 03:30:00", "(UTC-03:30) Newfoundland"));
        list.add(new TimeZoneBean("- 03:00:00", "(UTC-03:00) Brasilia"));
        list.add(new TimeZoneBean("- 03:00:00", "(UTC-03:00) Buenos Aires"));
        list.add(new TimeZoneBean("- 03:00:00", "(UTC-03:00) Cayenne; Fortaleza"));
        list.add(new TimeZoneBean("- 03:00:00", "(UTC-03:00) Greenland"));
        list.add(new TimeZoneBean("- 03:00:00", "(UTC-03:00) Montevideo"));
        list.add(new TimeZoneBean("- 03:00:00", "(UTC-03:00) Salvador"));
        list.add(new TimeZoneBean("- 02:00:00", "(UTC-02:00) Coordinated Universal Time-02"));
        list.add(new TimeZoneBean("- 02:00:00", "(UTC-02:00) Mid-Atlantic - Old"));
        list.add(new TimeZoneBean("- 01:00:00", "(UTC-01:00) Azores"));
        list.add(new TimeZoneBean("- 01:00:00", "(UTC-01:00) Cape Verde Is."));
        // Zero offset is written with a plus sign, so after the rewrite its id reads "+ 0 hour".
        list.add(new TimeZoneBean("+ 00:00:00", "(UTC) Casablanca"));
        list.add(new TimeZoneBean("+ 00:00:00", "(UTC) Coordinated Universal Time"));
        list.add(new TimeZoneBean("+ 00:00:00", "(UTC) Dublin; Edinburgh; Lisbon; London"));
        list.add(new TimeZoneBean("+ 00:00:00", "(UTC) Monrovia; Reykjavik"));
        list.add(new TimeZoneBean("+ 01:00:00", "(UTC+01:00) Amsterdam; Berlin; Bern; Rome; Stockholm; Vienna"));
        list.add(new TimeZoneBean("+ 01:00:00", "(UTC+01:00) Belgrade; Bratislava; Budapest; Ljubljana; Prague"));
        list.add(new TimeZoneBean("+ 01:00:00", "(UTC+01:00) Brussels; Copenhagen; Madrid; Paris"));
        list.add(new TimeZoneBean("+ 01:00:00", "(UTC+01:00) Sarajevo; Skopje; Warsaw; Zagreb"));
        list.add(new TimeZoneBean("+ 01:00:00", "(UTC+01:00) West Central Africa"));
        list.add(new TimeZoneBean("+ 01:00:00", "(UTC+01:00) Windhoek"));
        list.add(new TimeZoneBean("+ 02:00:00", "(UTC+02:00) Athens; Bucharest"));
        list.add(new TimeZoneBean("+ 02:00:00", "(UTC+02:00) Beirut"));
        list.add(new TimeZoneBean("+ 02:00:00", "(UTC+02:00) Cairo"));
        list.add(new TimeZoneBean("+ 02:00:00", "(UTC+02:00) Damascus"));
        list.add(new TimeZoneBean("+ 02:00:00", "(UTC+02:00) E. Europe"));
        list.add(new TimeZoneBean("+ 02:00:00", "(UTC+02:00) Harare; Pretoria"));
        list.add(new TimeZoneBean("+ 02:00:00", "(UTC+02:00) Helsinki; Kyiv; Riga; Sofia; Tallinn; Vilnius"));
        list.add(new TimeZoneBean("+ 02:00:00", "(UTC+02:00) Istanbul"));
        list.add(new TimeZoneBean("+ 02:00:00", "(UTC+02:00) Jerusalem"));
        list.add(new TimeZoneBean("+ 02:00:00", "(UTC+02:00) Tripoli"));
        list.add(new TimeZoneBean("+ 03:00:00", "(UTC+03:00) Amman"));
        list.add(new TimeZoneBean("+ 03:00:00", "(UTC+03:00) Baghdad"));
        list.add(new TimeZoneBean("+ 03:00:00", "(UTC+03:00) Kaliningrad; Minsk"));
        list.add(new TimeZoneBean("+ 03:00:00", "(UTC+03:00) Kuwait; Riyadh"));
        list.add(new TimeZoneBean("+ 03:00:00", "(UTC+03:00) Nairobi"));
        list.add(new TimeZoneBean("+ 03:30:00", "(UTC+03:30) Tehran"));
        list.add(new TimeZoneBean("+ 04:00:00", "(UTC+04:00) Abu Dhabi; Muscat"));
        list.add(new TimeZoneBean("+ 04:00:00", "(UTC+04:00) Baku"));
        list.add(new TimeZoneBean("+ 04:00:00", "(UTC+04:00) Moscow; St. Petersburg; Volgograd"));
        list.add(new TimeZoneBean("+ 04:00:00", "(UTC+04:00) Port Louis"));
        list.add(new TimeZoneBean("+ 04:00:00", "(UTC+04:00) Tbilisi"));
        list.add(new TimeZoneBean("+ 04:00:00", "(UTC+04:00) Yerevan"));
        list.add(new TimeZoneBean("+ 04:30:00", "(UTC+04:30) Kabul"));
        list.add(new TimeZoneBean("+ 05:00:00", "(UTC+05:00) Ashgabat; Tashkent"));
        list.add(new TimeZoneBean("+ 05:00:00", "(UTC+05:00) Islamabad; Karachi"));
        list.add(new TimeZoneBean("+ 05:30:00", "(UTC+05:30) Chennai; Kolkata; Mumbai; New Delhi"));
        list.add(new TimeZoneBean("+ 05:30:00", "(UTC+05:30) Sri Jayawardenepura"));
        list.add(new TimeZoneBean("+ 05:45:00", "(UTC+05:45) Kathmandu"));
        list.add(new TimeZoneBean("+ 06:00:00", "(UTC+06:00) Astana"));
        list.add(new TimeZoneBean("+ 06:00:00", "(UTC+06:00) Dhaka"));
        list.add(new TimeZoneBean("+ 06:00:00", "(UTC+06:00) Ekaterinburg"));
        list.add(new TimeZoneBean("+ 06:30:00", "(UTC+06:30) Yangon (Rangoon)"));
        list.add(new TimeZoneBean("+ 07:00:00", "(UTC+07:00) Bangkok; Hanoi; Jakarta"));
        list.add(new TimeZoneBean("+ 07:00:00", "(UTC+07:00) Novosibirsk"));
        list.add(new TimeZoneBean("+ 08:00:00", "(UTC+08:00) Beijing; Chongqing; Hong Kong; Urumqi"));
        list.add(new TimeZoneBean("+ 08:00:00", "(UTC+08:00) Krasnoyarsk"));
        list.add(new TimeZoneBean("+ 08:00:00", "(UTC+08:00) Kuala Lumpur; Singapore"));
        list.add(new TimeZoneBean("+ 08:00:00", "(UTC+08:00) Perth"));
        list.add(new TimeZoneBean("+ 08:00:00", "(UTC+08:00) Taipei"));
        list.add(new TimeZoneBean("+ 08:00:00", "(UTC+08:00) Ulaanbaatar"));
        list.add(new TimeZoneBean("+ 09:00:00", "(UTC+09:00) Irkutsk"));
        list.add(new TimeZoneBean("+ 09:00:00", "(UTC+09:00) Osaka; Sapporo; Tokyo"));
        list.add(new TimeZoneBean("+ 09:00:00", "(UTC+09:00) Seoul"));
        list.add(new TimeZoneBean("+ 09:30:00", "(UTC+09:30) Adelaide"));
        list.add(new TimeZoneBean("+ 09:30:00", "(UTC+09:30) Darwin"));
        list.add(new TimeZoneBean("+ 10:00:00", "(UTC+10:00) Brisbane"));
        list.add(new TimeZoneBean("+ 10:00:00", "(UTC+10:00) Canberra; Melbourne; Sydney"));
        list.add(new TimeZoneBean("+ 10:00:00", "(UTC+10:00) Guam; Port Moresby"));
        list.add(new TimeZoneBean("+ 10:00:00", "(UTC+10:00) Hobart"));
        list.add(new TimeZoneBean("+ 10:00:00", "(UTC+10:00) Yakutsk"));
        list.add(new TimeZoneBean("+ 11:00:00", "(UTC+11:00) Solomon Is.; New Caledonia"));
        list.add(new TimeZoneBean("+ 11:00:00", "(UTC+11:00) Vladivostok"));
        list.add(new TimeZoneBean("+ 12:00:00", "(UTC+12:00) Auckland; Wellington"));
        list.add(new TimeZoneBean("+ 12:00:00", "(UTC+12:00) Coordinated Universal Time+12"));
        list.add(new TimeZoneBean("+ 12:00:00", "(UTC+12:00) Fiji"));
        list.add(new TimeZoneBean("+ 12:00:00", "(UTC+12:00) Magadan"));
        list.add(new TimeZoneBean("+ 12:00:00", "(UTC+12:00) Petropavlovsk-Kamchatsky - Old"));
        list.add(new TimeZoneBean("+ 13:00:00", "(UTC+13:00) Nuku'alofa"));
        list.add(new TimeZoneBean("+ 13:00:00", "(UTC+13:00) Samoa"));

        // Rewrite each "<sign> HH:MM:SS" id as "<sign> H hour [<sign> M minutes]"
        for (TimeZoneBean bean : list) {

            // Splitting on a single space separates the sign from the time, e.g. "- 04:30:00"
            // gives ["-", "04:30:00"]; an id without exactly one space fails the length check and
            // is left unchanged.
            String[] hSplit = bean.id.split(" ");

            if (hSplit != null && hSplit.length == 2) {
                // "04:30:00" splits into ["04", "30", "00"]; the third part, seconds, is checked
                // for presence but never used.
                String[] mSplit = hSplit[1].split(":");
                if (mSplit != null && mSplit.length == 3) {

                    // parseInt drops leading zeros, so "04" becomes 4 and "00" becomes 0; a
                    // non-digit part would throw NumberFormatException, but every id built above
                    // contains only digits here.
                    int hour = Integer.parseInt(mSplit[0]);
                    int min = Integer.parseInt(mSplit[1]);

                    // Minutes are mentioned only when non-zero, and the sign is repeated so both
                    // parts point the same way: "+ 05:45:00" becomes "+ 5 hour + 45 minutes" and
                    // "- 03:30:00" becomes "- 3 hour - 30 minutes".
                    if (min > 0) {
                        bean.id = hSplit[0] + " " + hour + " hour " + hSplit[0] + " " + min + " minutes";
                    } else {
                        // Whole-hour case: "- 10:00:00" becomes "- 10 hour" and "+ 00:00:00"
                        // becomes "+ 0 hour".
                        bean.id = hSplit[0] + " " + hour + " hour";
                    }

                }
            }

        }

        // The beans were changed in place while iterating, so the returned list holds the
        // rewritten ids in the original order.
        return list;
    }

}
