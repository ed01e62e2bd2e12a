/*
 * Works out public holidays for Japan (country 0) and the United States (country 1 in isHoliday,
 * any non-zero value in HolidayList) from rules coded per holiday. Each Jp_ and Us_ method builds
 * a fresh Calendar for one holiday, or for its weekend-shifted substitute, in a given year.
 * isHoliday picks the candidates for the requested month and returns true on the first one that
 * isSameCalendarDate matches. HolidayList walks the whole year and fills a date list and a
 * caller-supplied name list in step. No state is kept between calls, so the methods can be called
 * in any order.
 */
package jp.gr.java_conf.matchama.SceneSwitch;

import android.content.Context;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Holds no fields. Every holiday method starts from Calendar.getInstance(), so each returns a new
 * object carrying the current time of day and the default zone. Callers may change it without
 * affecting later results, and only its year, month and day are ever compared.
 */
public class Holidays {

    /**
     * Reads the year, month and day of the given Calendar in its own zone and hands them to the
     * numeric overload. The +1 turns Calendar's zero-based month into the 1 to 12 used by that
     * overload's switch, so a day in March (MONTH 2) is checked as month 3. The time of day is
     * ignored and the Context is passed through as is.
     */
    public static boolean isHoliday(Context context, int country, Calendar day) {

        int year = day.get(Calendar.YEAR);
        int month = day.get(Calendar.MONTH) + 1;
        int date = day.get(Calendar.DATE);

        return isHoliday(context, country, year, month, date);

    }

    /**
     * Expects month as 1 to 12 and tests only the holidays that can fall in that month, returning
     * true on the first candidate equal to the target. Country 0 uses the Japanese rules and 1 the
     * American ones. Any other country, and any month without a case (June in Japan; March, April
     * and August in the United States), ends at the final return false.
     */
    public static boolean isHoliday(Context context, int country, int year, int month, int date) {

        // The target keeps the current time of day from getInstance, which is harmless because
        // isSameCalendarDate compares year, month and day only. Month goes back to Calendar's
        // zero-based form here, while the switch below still uses the 1-based value. The default
        // lenient Calendar rolls an out-of-range date, so month 2 with date 30 becomes a March day
        // that no February candidate equals.
        Calendar target = Calendar.getInstance();
        target.set(Calendar.YEAR,  year);
        target.set(Calendar.MONTH, month - 1);
        target.set(Calendar.DATE,  date);
        // Japanese rules. Each case compares the target with base dates and substitutes computed
        // afresh for the same year.
        if (country == 0) {
            // 日本
            switch (month) {
                // January 1 is fixed, its substitute moves only a Sunday January 1 to January 2,
                // and Jp_ComingOfAgeDay is the second Monday, so this case can match only those
                // dates.
                case 1:                         // 1月
                    if (isSameCalendarDate(target, Jp_NewYearsDay(year)))                       // 新年
                        return true;
                    // Each Jp_ substitute method returns the base date unchanged when it is not a
                    // Sunday. In that case this second check repeats the first and adds a match
                    // only when a shift happened; the same pairing is used for every holiday
                    // below.
                    if (isSameCalendarDate(target, Jp_NewYearsDaySubstitute(year)))             // 新年(振替休日)
                        return true;
                    if (isSameCalendarDate(target, Jp_ComingOfAgeDay(year)))                    // 成人の日
                        return true;
                    break;
                case 2:                         // 2月
                    if (isSameCalendarDate(target, Jp_NationalFoundationDay(year)))             // 建国記念の日
                        return true;
                    if (isSameCalendarDate(target, Jp_NationalFoundationDaySubstitute(year)))   // 建国記念の日(振替休日)
                        return true;
                    // From 2020 Jp_2020_TennouBirthDay is tested on February 23, with a Sunday
                    // moving it to February 24. Years before 2019 test December 23 in case 12
                    // instead, and 2019 has neither.
                    if (year >= 2020) {
                        if (isSameCalendarDate(target, Jp_2020_TennouBirthDay(year)))           // 天皇誕生日
                            return true;
                        if (isSameCalendarDate(target, Jp_2020_TennouBirthDaySubstitute(year)))  // 天皇誕生日(振替休日)
                            return true;
                    }
                    break;
                case 3:                         // 3月
                    // The day comes from the formula in Jp_SpringEquinoxDay (March 20 for 2020),
                    // and a Sunday result moves to the Monday after it.
                    if (isSameCalendarDate(target, Jp_SpringEquinoxDay(year)))                  // 春分の日
                        return true;
                    if (isSameCalendarDate(target, Jp_SpringEquinoxDaySubstitute(year)))        // 春分の日(振替休日)
                        return true;
                    break;
                case 4:                         // 4月
                    if (isSameCalendarDate(target, Jp_ShouwaDay(year)))                         // 昭和の日
                        return true;
                    if (isSameCalendarDate(target, Jp_ShouwaDaySubstitute(year)))               // 昭和の日(振替休日)
                        return true;
                    // The method for April 30 takes no year, so this year test is the only thing
                    // that limits it to 2019.
                    if (year == 2019) {
                        if (isSameCalendarDate(target, Jp_2019_Apr_30_Holiday()))               // 国民の休日
                            return true;
                    }
                    break;
                case 5:                         // 5月
                    // The two 2019-only days, May 1 and May 2, are tested before the fixed May
                    // dates. Every test returns on a match, so this order does not change the
                    // result.
                    if (year == 2019) {
                        if (isSameCalendarDate(target, Jp_2019_SokuiDay()))                     // 天皇即位の日
                            return true;
                        if (isSameCalendarDate(target, Jp_2019_May_02_Holiday()))               // 国民の休日
                            return true;
                    }
                    if (isSameCalendarDate(target, Jp_KenpouKinenDay(year)))                    // 憲法記念日
                        return true;
                    // Jp_KenpouKinenDaySubstitute and Jp_MidoriDaySubstitute set May 6 directly
                    // for a Sunday, and Jp_KodomoDaySubstitute adds one day to a Sunday May 5.
                    // Every shifted day in this month is therefore May 6.
                    if (isSameCalendarDate(target, Jp_KenpouKinenDaySubstitute(year)))          // 憲法記念日(振替休日)
                        return true;
                    if (isSameCalendarDate(target, Jp_MidoriDay(year)))                         // みどりの日
                        return true;
                    if (isSameCalendarDate(target, Jp_MidoriDaySubstitute(year)))               // みどりの日(振替休日)
                        return true;
                    if (isSameCalendarDate(target, Jp_KodomoDay(year)))                         // こどもの日
                        return true;
                    if (isSameCalendarDate(target, Jp_KodomoDaySubstitute(year)))               // こどもの日(振替休日)
                        return true;
                    break;
                case 7:                         // 7月
                    if (isSameCalendarDate(target, Jp_SeaDay(year)))                            // 海の日
                        return true;
                    // In 2020 and 2021 Jp_HealthSportsDay returns a July date (July 24 and July
                    // 23), so it is tested here rather than in October.
                    if (year == 2020 || year == 2021) {
                        if (isSameCalendarDate(target, Jp_HealthSportsDay(year)))               // スポーツの日
                            return true;
                    }
                    break;
                case 8:                         // 8月
                    // Jp_MountainDay is tested only from 2016, so before that no August date is a
                    // holiday in this code.
                    if (year >= 2016) {
                        if (isSameCalendarDate(target, Jp_MountainDay(year)))                   // 山の日
                            return true;
                        if (isSameCalendarDate(target, Jp_MountainDaySubstitute(year)))         // 山の日(振替休日)
                            return true;
                    }
                    break;
                case 9:                         // 9月
                    // tr and ta are fresh objects from their methods, so shifting them below
                    // changes nothing outside this case.
                    Calendar tr = Jp_RespectForAgeDay(year);
                    if (isSameCalendarDate(target, tr))                                         // 敬老の日
                        return true;
                    Calendar ta = Jp_AutumnEquinoxDay(year);
                    if (isSameCalendarDate(target, ta))                                         // 秋分の日
                        return true;
                    // These in-place shifts must come after the two direct comparisons above,
                    // which need the unshifted dates. Jp_RespectForAgeDay always returns a Monday,
                    // so tr is now a Tuesday and a match needs the equinox on a Wednesday.
                    // Example: with the Monday on September 21 and the equinox on September 23,
                    // both shifted dates are September 22.
                    tr.add(Calendar.DATE,  1);                                                    // 敬老の日の翌日と秋分の日の前日が同じ日なら国民の休日になる
                    ta.add(Calendar.DATE, -1);
                    // Both sides compare against the same target, so this is true only when tr and
                    // ta coincide and the target is that day. The test fails for every target
                    // whenever the equinox is not exactly two days after the Monday.
                    if (isSameCalendarDate(target, tr) && isSameCalendarDate(target, ta))         // 国民の休日
                        return true;
                    // The equinox substitute is recomputed from scratch because ta has already
                    // been shifted. A Sunday equinox gives the following Monday.
                    if (isSameCalendarDate(target, Jp_AutumnEquinoxDaySubstitute(year)))        // 秋分の日(振替休日)
                        return true;
                    break;
                case 10:                        // 10月
                    // 2020 is skipped because that year's date is in July. For 2021
                    // Jp_HealthSportsDay also returns a July date, which can never equal an
                    // October target, so 2021 gets no October match either.
                    if (year != 2020) {
                        if (isSameCalendarDate(target, Jp_HealthSportsDay(year)))               // 体育の日
                            return true;
                    }
                    // October 22 counts only in 2019, because Jp_2019_SokuiReiseidenNoGiDay
                    // ignores the year.
                    if (year == 2019) {
                        if (isSameCalendarDate(target, Jp_2019_SokuiReiseidenNoGiDay()))        // 即位礼正殿の儀
                            return true;
                    }
                    break;
                case 11:                        // 11月
                    // November 3 and November 23 are fixed, and their Sunday substitutes are
                    // November 4 and November 24.
                    if (isSameCalendarDate(target, Jp_CultureDay(year)))                        // 文化の日
                        return true;
                    if (isSameCalendarDate(target, Jp_CultureDaySubstitute(year)))              // 文化の日(振替休日)
                        return true;
                    if (isSameCalendarDate(target, Jp_LaborThanksDay(year)))                    // 勤労感謝の日
                        return true;
                    if (isSameCalendarDate(target, Jp_LaborThanksDaySubstitute(year)))          // 勤労感謝の日(振替休日)
                        return true;
                    break;
                case 12:                        // 12月
                    // Up to 2018 December 23 is tested, moving to December 24 when it is a Sunday.
                    // From 2020 the same method family is tested in February instead.
                    if (year < 2019) {
                        if (isSameCalendarDate(target, Jp_TennouBirthDay(year)))                // 天皇誕生日
                            return true;
                        if (isSameCalendarDate(target, Jp_TennouBirthDaySubstitute(year)))      // 天皇誕生日(振替休日)
                            return true;
                    }
                    break;
            }
        } else if (country == 1) {
            // アメリカ
            switch (month) {
                // United States rules. Us_NewYearsDaySubstitute can add a January match only when
                // January 1 is a Sunday, giving January 2.
                case 1:                         // 1月
                    if (isSameCalendarDate(target, Us_NewYearsDay(year)))                       // 新年
                        return true;
                    if (isSameCalendarDate(target, Us_NewYearsDaySubstitute(year)))             // 新年(振替休日)
                        return true;
                    // Us_MartinLutherKingDay always gives a Monday from its weekday table, so it
                    // has no substitute check.
                    if (isSameCalendarDate(target, Us_MartinLutherKingDay(year)))               // キング牧師の日
                        return true;
                    break;
                case 2:                         // 2月
                    // Us_PresidentsDay and Us_MemorialDay in May are Monday holidays with no
                    // substitute.
                    if (isSameCalendarDate(target, Us_PresidentsDay(year)))                     // 大統領の日
                        return true;
                    break;
                case 5:                         // 5月
                    if (isSameCalendarDate(target, Us_MemorialDay(year)))                       // 戦没者追悼記念日
                        return true;
                    break;
                case 6:                         // 6月
                    // Us_JuneteenthDay is tested only from 2021. June 19 on a Saturday moves to
                    // June 18, and on a Sunday to June 20.
                    if (year >= 2021) {
                        if (isSameCalendarDate(target, Us_JuneteenthDay(year)))                 // ジューンティーンス
                            return true;
                        if (isSameCalendarDate(target, Us_JuneteenthDaySubstitute(year)))       // ジューンティーンス(振替休日)
                            return true;
                    }
                    break;
                case 7:                        // 7月
                    // July 4 comes with its observed day: July 3 when it is a Saturday, July 5
                    // when it is a Sunday.
                    if (isSameCalendarDate(target, Us_IndependenceDay(year)))                   // 独立記念日
                        return true;
                    if (isSameCalendarDate(target, Us_IndependenceDaySubstitute(year)))         // 独立記念日(振替休日)
                        return true;
                    break;
                case 9:                         // 9月
                    if (isSameCalendarDate(target, Us_LaborDay(year)))                          // 労働者の日
                        return true;
                    break;
                case 10:                        // 10月
                    if (isSameCalendarDate(target, Us_ColumbusDay(year)))                       // コロンブスデー
                        return true;
                    break;
                case 11:                        // 11月
                    // November 11 shifts to November 10 or 12 for a Saturday or Sunday.
                    // Us_ThanksgivingDay is always a Thursday and needs no shift.
                    if (isSameCalendarDate(target, Us_VeteransDay(year)))                       // 退役軍人の日
                        return true;
                    if (isSameCalendarDate(target, Us_VeteransDaySubstitute(year)))             // 退役軍人の日(振替休日)
                        return true;
                    if (isSameCalendarDate(target, Us_ThanksgivingDay(year)))                   // 感謝祭
                        return true;
                    break;
                case 12:                        // 12月
                    // December 25 shifts to December 24 for a Saturday and to December 26 for a
                    // Sunday.
                    if (isSameCalendarDate(target, Us_ChristmasDay(year)))                      // クリスマス
                        return true;
                    if (isSameCalendarDate(target, Us_ChristmasDaySubstitute(year)))            // クリスマス(振替休日)
                        return true;
                    // For year + 1 the method returns a January date, unless the next January 1 is
                    // a Saturday; then it returns December 31 of this year. Only that case can
                    // match a December target.
                    if (isSameCalendarDate(target, Us_NewYearsDaySubstitute(year + 1)))         // 翌年の新年(振替休日)
                        return true;
                    break;
            }
        }

        // Reached when nothing matched, for a month with no case, or for a country other than 0
        // and 1.
        return false;
    }

    /**
     * Builds every holiday of the year for the country, returning the dates and filling
     * tHolidayName so that name i belongs to date i. tHolidayName must be a non-null mutable list,
     * and the Context is used only to read the name strings. Country 0 gives Japanese holidays,
     * and every other value falls into the United States branch.
     */
    public static List<Calendar> HolidayList(Context context, int country, int year, List<String> tHolidayName) {
        // A fresh list is created on each call, so returned lists are not shared between calls.
        // The Calendar objects in it come straight from the holiday methods or from copies built
        // below.
        List<Calendar> tHoliday = new ArrayList<>();
        tHoliday.clear();
        // Earlier contents of the caller's list are dropped so that its indices line up with the
        // new date list.
        tHolidayName.clear();

        if (country == 0) {
            // 1月 ////////////////////////////////////////////////////////////////////////////////
            Calendar tm = Jp_NewYearsDay(year);
            // Each name is added right before its date, which keeps the two lists the same length
            // at every step.
            tHolidayName.add(context.getString(R.string.txt_Holidays_Jp_NewYearsDay));              // 新年の日
            tHoliday.add(tm);
            tm = Jp_NewYearsDaySubstitute(year);
            // The last element is the base holiday just added, and the substitute equals it unless
            // a shift happened. An extra entry therefore appears only for a shifted day: a Sunday
            // January 1 adds January 2 here.
            if (!isSameCalendarDate(tHoliday.get(tHoliday.size() - 1), tm)) {
                tHolidayName.add(context.getString(R.string.txt_Holidays_Jp_NewYearsDay_Sub));      // 新年の日 振替休日
                tHoliday.add(tm);
            }

            tm = Jp_ComingOfAgeDay(year);
            // Jp_ComingOfAgeDay always gives a Monday, so no substitute entry is considered.
            tHolidayName.add(context.getString(R.string.txt_Holidays_Jp_ComingOfAgeDay));           // 成人の日
            tHoliday.add(tm);                                       // 成人の日

            // 2月 ////////////////////////////////////////////////////////////////////////////////
            tm = Jp_NationalFoundationDay(year);
            tHolidayName.add(context.getString(R.string.txt_Holidays_Jp_NationalFoundationDay));    // 建国記念の日
            tHoliday.add(tm);
            tm = Jp_NationalFoundationDaySubstitute(year);
            if (!isSameCalendarDate(tHoliday.get(tHoliday.size() - 1), tm)) {
                tHolidayName.add(context.getString(R.string.txt_Holidays_Jp_NationalFoundationDay_Sub));// 建国記念の日 振替休日
                tHoliday.add(tm);
            }

            // The February 23 date and its possible February 24 substitute are listed only from
            // 2020, as in isHoliday.
            if (year >= 2020) {
                tm = Jp_2020_TennouBirthDay(year);
                tHolidayName.add(context.getString(R.string.txt_Holidays_Jp_TennouBirthday));       // 天皇誕生日
                tHoliday.add(tm);
                tm = Jp_2020_TennouBirthDaySubstitute(year);
                if (!isSameCalendarDate(tHoliday.get(tHoliday.size() - 1), tm)) {
                    tHolidayName.add(context.getString(R.string.txt_Holidays_Jp_TennouBirthday_Sub));// 天皇誕生日 振替休日
                    tHoliday.add(tm);
                }
            }

            // 3月 ////////////////////////////////////////////////////////////////////////////////
            tm = Jp_SpringEquinoxDay(year);
            tHolidayName.add(context.getString(R.string.txt_Holidays_Jp_SpringEquinoxDay));         // 春分の日
            tHoliday.add(tm);
            // For 2020 the formula gives March 20. A March 21 entry would follow only if that
            // March 20 were a Sunday.
            tm = Jp_SpringEquinoxDaySubstitute(year);
            if (!isSameCalendarDate(tHoliday.get(tHoliday.size() - 1), tm)) {
                tHolidayName.add(context.getString(R.string.txt_Holidays_Jp_SpringEquinoxDay_Sub)); // 春分の日 振替休日
                tHoliday.add(tm);
            }

            // 4月 ////////////////////////////////////////////////////////////////////////////////
            tm = Jp_ShouwaDay(year);
            tHolidayName.add(context.getString(R.string.txt_Holidays_Jp_ShouwaDay));                // 昭和の日
            tHoliday.add(tm);
            tm = Jp_ShouwaDaySubstitute(year);
            if (!isSameCalendarDate(tHoliday.get(tHoliday.size() - 1), tm)) {
                tHolidayName.add(context.getString(R.string.txt_Holidays_Jp_ShouwaDay_Sub));        // 昭和の日 振替休日
                tHoliday.add(tm);
            }

            // The 2019-only days use methods with no year argument, so these year tests are the
            // only thing limiting them to 2019.
            if (year == 2019) {
                tm = Jp_2019_Apr_30_Holiday();
                tHolidayName.add(context.getString(R.string.txt_Holidays_Jp_NationalHoliday));      // 国民の休日
                tHoliday.add(tm);
            }

            // 5月 ////////////////////////////////////////////////////////////////////////////////
            if (year == 2019) {
                tm = Jp_2019_SokuiDay();
                tHolidayName.add(context.getString(R.string.txt_Holidays_Jp_SokuiDay));             // 即位の日
                tHoliday.add(tm);
            }
            if (year == 2019) {
                tm = Jp_2019_May_02_Holiday();
                tHolidayName.add(context.getString(R.string.txt_Holidays_Jp_NationalHoliday));      // 国民の休日
                tHoliday.add(tm);
            }
            // The three base dates are kept in their own variables because each substitute below
            // must be compared with its own base. The last list element is Jp_KodomoDay by then.
            Calendar tKenpou = Jp_KenpouKinenDay(year);
            tHolidayName.add(context.getString(R.string.txt_Holidays_Jp_KenpouKinenDay));           // 憲法記念日
            tHoliday.add(tKenpou);
            Calendar tMidori = Jp_MidoriDay(year);
            tHolidayName.add(context.getString(R.string.txt_Holidays_Jp_MidoriDay));                // みどりの日
            tHoliday.add(tMidori);
            Calendar tKodomo = Jp_KodomoDay(year);
            tHolidayName.add(context.getString(R.string.txt_Holidays_Jp_KodomoDay));                // 子供の日
            tHoliday.add(tKodomo);
            // Every shifted substitute in this block is May 6, and at most one of May 3, 4 and 5
            // can be a Sunday, so at most one May 6 entry is added. For example, a Sunday May 4
            // gives May 6 from Jp_MidoriDaySubstitute only.
            tm  = Jp_KenpouKinenDaySubstitute(year);
            if (!isSameCalendarDate(tKenpou, tm)) {
                tHolidayName.add(context.getString(R.string.txt_Holidays_Jp_KenpouKinenDay_Sub));   // 憲法記念日 振替休日
                tHoliday.add(tm);
            }
            tm  = Jp_MidoriDaySubstitute(year);
            if (!isSameCalendarDate(tMidori, tm)) {
                tHolidayName.add(context.getString(R.string.txt_Holidays_Jp_MidoriDay_Sub));        // みどりの日 振替休日
                tHoliday.add(tm);
            }
            tm  = Jp_KodomoDaySubstitute(year);
            if (!isSameCalendarDate(tKodomo, tm)) {
                tHolidayName.add(context.getString(R.string.txt_Holidays_Jp_KodomoDay_Sub));        // 子供の日 振替休日
                tHoliday.add(tm);
            }

            // 7月 ////////////////////////////////////////////////////////////////////////////////
            tm = Jp_SeaDay(year);
            tHolidayName.add(context.getString(R.string.txt_Holidays_Jp_SeaDay));                   // 海の日
            tHoliday.add(tm);
            // In 2020 and 2021 Jp_HealthSportsDay returns a July day and is listed here. The
            // October block below skips those years, so the entry is never listed twice.
            if (year == 2020 || year == 2021) {
                tm = Jp_HealthSportsDay(year);
                tHolidayName.add(context.getString(R.string.txt_Holidays_Jp_SportsDay));            // スポーツの日
                tHoliday.add(tm);
            }

            // 8月 ////////////////////////////////////////////////////////////////////////////////
            if (year >= 2016) {
                tm = Jp_MountainDay(year);
                tHolidayName.add(context.getString(R.string.txt_Holidays_Jp_MountainDay));          // 山の日
                tHoliday.add(tm);
                tm = Jp_MountainDaySubstitute(year);
                if (!isSameCalendarDate(tHoliday.get(tHoliday.size() - 1), tm)) {
                    tHolidayName.add(context.getString(R.string.txt_Holidays_Jp_MountainDay_Sub));  // 山の日 振替休日
                    tHoliday.add(tm);
                }
            }

            // 9月 ////////////////////////////////////////////////////////////////////////////////
            Calendar taDayRespect = Jp_RespectForAgeDay(year);
            tHolidayName.add(context.getString(R.string.txt_Holidays_Jp_RespectForAgeDay));         // 敬老の日
            // taDayRespect is now an element of the list, so it must not be shifted afterwards.
            tHoliday.add(taDayRespect);
            // A separate Calendar is built for the day after Jp_RespectForAgeDay, because changing
            // taDayRespect would also change the entry already in the list. The third Monday lies
            // between the 15th and the 21st, so DATE + 1 stays inside September.
            Calendar tsDayRespect = Calendar.getInstance();
            tsDayRespect.set(Calendar.YEAR,   taDayRespect.get(Calendar.YEAR));
            tsDayRespect.set(Calendar.MONTH,  taDayRespect.get(Calendar.MONTH));
            tsDayRespect.set(Calendar.DATE,   taDayRespect.get(Calendar.DATE) + 1);
            Calendar taDayAutumn = Jp_AutumnEquinoxDay(year);
            tHolidayName.add(context.getString(R.string.txt_Holidays_Jp_AutumnEquinoxDay));         // 秋分の日
            tHoliday.add(taDayAutumn);
            Calendar tsDayAutumn = Jp_AutumnEquinoxDaySubstitute(year);
            // The last element here is taDayAutumn, so the substitute is added only when the
            // equinox itself is a Sunday.
            if (!isSameCalendarDate(tHoliday.get(tHoliday.size() - 1), tsDayAutumn)) {
                tHolidayName.add(context.getString(R.string.txt_Holidays_Jp_AutumnEquinoxDay_Sub));// 秋分の日 振替休日
                tHoliday.add(tsDayAutumn);
            }
            // teDayAutumn is again a new object, so the listed equinox date stays untouched. The
            // equinox day is 22 or 23 for the years this formula is used with, so DATE - 1 stays
            // in September.
            Calendar teDayAutumn = Calendar.getInstance();
            teDayAutumn.set(Calendar.YEAR,    taDayAutumn.get(Calendar.YEAR));
            teDayAutumn.set(Calendar.MONTH,   taDayAutumn.get(Calendar.MONTH));
            teDayAutumn.set(Calendar.DATE,    taDayAutumn.get(Calendar.DATE) - 1);
            // The gap day is added after the equinox and its substitute, so the list is not in
            // date order here. A match needs the equinox exactly two days after the Monday, as in
            // isHoliday, and the entry uses the same name string as the 2019 April 30 and May 2
            // days.
            if (isSameCalendarDate(tsDayRespect, teDayAutumn) && teDayAutumn.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) {
                tHolidayName.add(context.getString(R.string.txt_Holidays_Jp_NationalHoliday));
                tHoliday.add(teDayAutumn);
            }

            // 2020 and 2021 were listed in July above. Other years list the October Monday, named
            // with txt_Holidays_Jp_SportsDay from 2022 on and txt_Holidays_Jp_HealthSportsDay up
            // to 2019.
            if (year != 2020 && year != 2021) {
                tm = Jp_HealthSportsDay(year);
                if (year >= 2020) {
                    tHolidayName.add(context.getString(R.string.txt_Holidays_Jp_SportsDay));        // スポーツの日
                } else {
                    tHolidayName.add(context.getString(R.string.txt_Holidays_Jp_HealthSportsDay));  // 体育の日
                }
                tHoliday.add(tm);
            }

            if (year == 2019) {
                // October 22 is added only for 2019. It follows the October Monday, which always
                // falls between the 8th and the 14th.
                tm = Jp_2019_SokuiReiseidenNoGiDay();
                tHolidayName.add(context.getString(R.string.txt_Holidays_Jp_SokuiReuseidenNoGiDay));// 即位礼正殿の儀
                tHoliday.add(tm);
            }
            // 11月 ////////////////////////////////////////////////////////////////////////////////
            tm = Jp_CultureDay(year);
            // November 3 and then November 23 are listed, each followed by November 4 or 24 when
            // the base day is a Sunday.
            tHolidayName.add(context.getString(R.string.txt_Holidays_Jp_CultureDay));                // 文化の日
            tHoliday.add(tm);
            tm = Jp_CultureDaySubstitute(year);
            if (!isSameCalendarDate(tHoliday.get(tHoliday.size() - 1), tm)) {
                tHolidayName.add(context.getString(R.string.txt_Holidays_Jp_CultureDay_Sub));       // 文化の日 振替休日
                tHoliday.add(tm);
            }
            tm = Jp_LaborThanksDay(year);
            tHolidayName.add(context.getString(R.string.txt_Holidays_Jp_LaborThanksDay));           // 勤労感謝の日
            tHoliday.add(tm);
            tm = Jp_LaborThanksDaySubstitute(year);
            if (!isSameCalendarDate(tHoliday.get(tHoliday.size() - 1), tm)) {
                tHolidayName.add(context.getString(R.string.txt_Holidays_Jp_LaborThanksDay_Sub));  // 勤労感謝の日 振替休日
                tHoliday.add(tm);
            }

            // 12月 ///////////////////////////////////////////////////////////////////////////////
            if (year <= 2018) {
                tm = Jp_TennouBirthDay(year);
                tHolidayName.add(context.getString(R.string.txt_Holidays_Jp_TennouBirthday));       // 天皇誕生日
                tHoliday.add(tm);
                tm = Jp_TennouBirthDaySubstitute(year);
                if (!isSameCalendarDate(tHoliday.get(tHoliday.size() - 1), tm)) {
                    tHolidayName.add(context.getString(R.string.txt_Holidays_Jp_TennouBirthday_Sub));// 天皇誕生日 振替休日
                    tHoliday.add(tm);
                }
            }

        } else {
            // 1月 ////////////////////////////////////////////////////////////////////////////////
            Calendar tm = Us_NewYearsDay(year);
            // United States list, used for every country value other than 0.
            tHolidayName.add(context.getString(R.string.txt_Holidays_Us_NewYearsDay));              // 新年の日
            tHoliday.add(tm);
            tm = Us_NewYearsDaySubstitute(year);
            // Same last-element test as the Japanese branch, so a New Year that falls on a weekday
            // adds no second entry.
            if (!isSameCalendarDate(tHoliday.get(tHoliday.size() - 1), tm)) {
                tHolidayName.add(context.getString(R.string.txt_Holidays_Us_NewYearsDay_Sub));      // 新年の日 振替休日
                tHoliday.add(tm);
            }

            tm = Us_MartinLutherKingDay(year);
            // Us_MartinLutherKingDay, Us_PresidentsDay and Us_MemorialDay are Monday holidays and
            // get no substitute entry.
            tHolidayName.add(context.getString(R.string.txt_Holidays_Us_MartinLutherKingDay));      // キング牧師の日
            tHoliday.add(tm);

            // 2月 ////////////////////////////////////////////////////////////////////////////////
            tm = Us_PresidentsDay(year);
            tHolidayName.add(context.getString(R.string.txt_Holidays_Us_PresidentsDay));            // 大統領の日
            tHoliday.add(tm);

            // 5月 ////////////////////////////////////////////////////////////////////////////////
            tm  = Us_MemorialDay(year);
            tHolidayName.add(context.getString(R.string.txt_Holidays_Us_MemorialDay));              // 戦没者追悼記念日
            tHoliday.add(tm);

            // 6月 ////////////////////////////////////////////////////////////////////////////////
            if (year >= 2021) {
                // Listed only from 2021, with June 18 or June 20 added when June 19 falls on a
                // Saturday or Sunday.
                tm  = Us_JuneteenthDay(year);
                tHolidayName.add(context.getString(R.string.txt_Holidays_Us_JuneteenthDay));        // ジューンティーンス
                tHoliday.add(tm);
                tm = Us_JuneteenthDaySubstitute(year);
                if (!isSameCalendarDate(tHoliday.get(tHoliday.size() - 1), tm)) {
                    tHolidayName.add(context.getString(R.string.txt_Holidays_Us_JuneteenthDay_Sub));// ジューンティーンス振替休日
                    tHoliday.add(tm);
                }
            }
            // 7月 ////////////////////////////////////////////////////////////////////////////////
            tm = Us_IndependenceDay(year);
            tHolidayName.add(context.getString(R.string.txt_Holidays_Us_IndependenceDay));          // 独立記念日
            tHoliday.add(tm);
            tm = Us_IndependenceDaySubstitute(year);
            // July 3 or July 5 is added when July 4 is on a Saturday or Sunday.
            if (!isSameCalendarDate(tHoliday.get(tHoliday.size() - 1), tm)) {
                tHolidayName.add(context.getString(R.string.txt_Holidays_Us_IndependenceDay_Sub));  // 独立記念日 振替休日
                tHoliday.add(tm);
            }
            // 9月 ////////////////////////////////////////////////////////////////////////////////
            tm = Us_LaborDay(year);
            // Us_LaborDay and Us_ColumbusDay are Mondays from their tables and have no substitute.
            tHolidayName.add(context.getString(R.string.txt_Holidays_Us_LaborDay));                 // 労働者の日
            tHoliday.add(tm);
            // 10月 ///////////////////////////////////////////////////////////////////////////////
            tm = Us_ColumbusDay(year);
            tHolidayName.add(context.getString(R.string.txt_Holidays_Us_ColumbusDay));              // コロンブスDAY
            tHoliday.add(tm);

            // 11月 ///////////////////////////////////////////////////////////////////////////////
            tm = Us_VeteransDay(year);
            tHolidayName.add(context.getString(R.string.txt_Holidays_Us_VeteransDay));              // 退役軍人の日
            tHoliday.add(tm);
            tm = Us_VeteransDaySubstitute(year);
            // Adds November 10 or 12 for a weekend November 11. Us_ThanksgivingDay follows with no
            // substitute.
            if (!isSameCalendarDate(tHoliday.get(tHoliday.size() - 1), tm)) {
                tHolidayName.add(context.getString(R.string.txt_Holidays_Us_VeteransDay_Sub));      // 退役軍人の日 振替休日
                tHoliday.add(tm);
            }

            tm = Us_ThanksgivingDay(year);
            tHolidayName.add(context.getString(R.string.txt_Holidays_Us_ThanksgivingDay));          // 感謝祭
            tHoliday.add(tm);

            // 12月 ///////////////////////////////////////////////////////////////////////////////
            tm = Us_ChristmasDay(year);
            tHolidayName.add(context.getString(R.string.txt_Holidays_Us_Christmas));                // クリスマス
            tHoliday.add(tm);
            tm = Us_ChristmasDaySubstitute(year);
            // Adds December 24 or 26 for a weekend December 25.
            if (!isSameCalendarDate(tHoliday.get(tHoliday.size() - 1), tm)) {
                tHolidayName.add(context.getString(R.string.txt_Holidays_Us_Christmas_Sub));       // クリスマス 振替休日
                tHoliday.add(tm);
            }

        }

        // Both lists hold the same number of entries here. Dates follow the months in order,
        // except that the September gap day and a prior-year December 31 can come after later
        // dates.
        return tHoliday;
    }

    // 二つの日付を比較(年月日)
    public static boolean isSameCalendarDate(Calendar tc1, Calendar tc2) {
        // Compares only day of month, month and year, so time of day is ignored. Calling get also
        // makes each Calendar recompute fields left pending by set or add, so a date set past the
        // month's end is compared after rolling over. Both arguments must be non-null, and each is
        // read in its own time zone.
        return (   (tc1.get(Calendar.DATE) == tc2.get(Calendar.DATE))
                && (tc1.get(Calendar.MONTH) == tc2.get(Calendar.MONTH))
                && (tc1.get(Calendar.YEAR) == tc2.get(Calendar.YEAR)));
    }

    /**
     * January 1 of the year, used on its own and as the base for the observed-day shift.
     */
    public static Calendar Us_NewYearsDay(int year) {
        // 新年
        Calendar target = Calendar.getInstance();
        target.set(Calendar.YEAR,   year);
        target.set(Calendar.MONTH,  Calendar.JANUARY);
        target.set(Calendar.DATE,   1);

        return target;
    }
    /**
     * Applies the weekend rule shared by every Us_ substitute method: a Sunday moves forward one
     * day, a Saturday back one day, and any other weekday returns January 1 unchanged.
     */
    public static Calendar Us_NewYearsDaySubstitute(int year) {
        // 新年(振替休日)
        Calendar target = Us_NewYearsDay(year);
        // A Saturday January 1 yields December 31 of the previous year. isHoliday matches it in
        // its month 12 branch, and HolidayList reports it with that earlier-year date.
        switch (target.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.SUNDAY:   target.add(Calendar.DATE, 1);      break;   // 日曜の場合は月曜に
            case Calendar.SATURDAY: target.add(Calendar.DATE, -1);     break;   // 土曜の場合は金曜に
        }
        return target;
    }

    /**
     * Third Monday of January, chosen from the weekday of January 1. If January 1 is a Monday, the
     * Mondays are the 1st, 8th and 15th, so 15 is used; if it is a Tuesday, the first Monday is
     * the 7th and the third is the 21st.
     */
    public static Calendar Us_MartinLutherKingDay(int year) {
        // キング牧師の日
        Calendar target = Calendar.getInstance();
        target.set(Calendar.YEAR,   year);
        target.set(Calendar.MONTH,  Calendar.JANUARY);
        target.set(Calendar.DATE,   1);
        // Each case is the first Monday's date plus 14, so the result always lies between 15 and
        // 21.
        switch (target.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.SUNDAY:   target.set(Calendar.DATE, 16);      break;
            case Calendar.MONDAY:   target.set(Calendar.DATE, 15);      break;
            case Calendar.TUESDAY:  target.set(Calendar.DATE, 21);      break;
            case Calendar.WEDNESDAY:target.set(Calendar.DATE, 20);      break;
            case Calendar.THURSDAY: target.set(Calendar.DATE, 19);      break;
            case Calendar.FRIDAY:   target.set(Calendar.DATE, 18);      break;
            case Calendar.SATURDAY: target.set(Calendar.DATE, 17);      break;
        }
        return target;
    }

    /**
     * Third Monday of February, using the same weekday table as Us_MartinLutherKingDay. February 1
     * on a Saturday gives a first Monday on the 3rd and a result of the 17th.
     */
    public static Calendar Us_PresidentsDay(int year) {
        // 大統領の日
        Calendar target = Calendar.getInstance();
        target.set(Calendar.YEAR,   year);
        target.set(Calendar.MONTH,  Calendar.FEBRUARY);
        target.set(Calendar.DATE,   1);
        switch (target.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.SUNDAY:   target.set(Calendar.DATE, 16);      break;
            case Calendar.MONDAY:   target.set(Calendar.DATE, 15);      break;
            case Calendar.TUESDAY:  target.set(Calendar.DATE, 21);      break;
            case Calendar.WEDNESDAY:target.set(Calendar.DATE, 20);      break;
            case Calendar.THURSDAY: target.set(Calendar.DATE, 19);      break;
            case Calendar.FRIDAY:   target.set(Calendar.DATE, 18);      break;
            case Calendar.SATURDAY: target.set(Calendar.DATE, 17);      break;
        }
        return target;
    }

    /**
     * Last Monday of May, counted back from May 31. A Monday 31st is kept; otherwise the offset to
     * the previous Monday is taken, so a Wednesday 31st gives 29 and a Sunday 31st gives 25.
     */
    public static Calendar Us_MemorialDay(int year) {
        // 戦没者追悼記念日
        Calendar target = Calendar.getInstance();
        target.set(Calendar.YEAR,   year);
        target.set(Calendar.MONTH,  Calendar.MAY);
        target.set(Calendar.DATE,   31);
        switch (target.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.SUNDAY:   target.set(Calendar.DATE, 25);      break;
            case Calendar.MONDAY:   target.set(Calendar.DATE, 31);      break;
            case Calendar.TUESDAY:  target.set(Calendar.DATE, 30);      break;
            case Calendar.WEDNESDAY:target.set(Calendar.DATE, 29);      break;
            case Calendar.THURSDAY: target.set(Calendar.DATE, 28);      break;
            case Calendar.FRIDAY:   target.set(Calendar.DATE, 27);      break;
            case Calendar.SATURDAY: target.set(Calendar.DATE, 26);      break;
        }
        return target;
    }

    /**
     * June 19 with no weekday adjustment. Us_JuneteenthDaySubstitute supplies the observed day.
     */
    public static Calendar Us_JuneteenthDay(int year) {

        Calendar target = Calendar.getInstance();
        target.set(Calendar.YEAR,   year);
        target.set(Calendar.MONTH,  Calendar.JUNE);
        target.set(Calendar.DATE,   19);
        // 曜日振替なし
        return target;

    }
    /**
     * Same weekend rule as the other Us_ substitutes, and both shifts stay within June.
     */
    public static Calendar Us_JuneteenthDaySubstitute(int year) {
        // ジューンティーンス(振替休日)
        Calendar target = Us_JuneteenthDay(year);
        switch (target.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.SUNDAY:   target.add(Calendar.DATE, 1);      break;   // 日曜の場合は月曜に
            case Calendar.SATURDAY: target.add(Calendar.DATE, -1);     break;   // 土曜の場合は金曜に
        }
        return target;
    }

    /**
     * Base July 4. Us_IndependenceDaySubstitute derives the observed day from it.
     */
    public static Calendar Us_IndependenceDay(int year) {
        // 独立記念日
        Calendar target = Calendar.getInstance();
        target.set(Calendar.YEAR,   year);
        target.set(Calendar.MONTH,  Calendar.JULY);
        target.set(Calendar.DATE,   4);
        // 曜日振替なし

        return target;
    }

    /**
     * A Saturday July 4 gives July 3, and a Sunday one gives July 5.
     */
    public static Calendar Us_IndependenceDaySubstitute(int year) {
        // 独立記念日(振替休日)
        Calendar target = Us_IndependenceDay(year);
        switch (target.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.SUNDAY:   target.add(Calendar.DATE, 1);      break;   // 日曜の場合は月曜に
            case Calendar.SATURDAY: target.add(Calendar.DATE, -1);     break;   // 土曜の場合は金曜に
        }
        return target;
    }

    /**
     * First Monday of September: a Sunday 1st gives 2, a Monday 1st stays at 1, and a Tuesday 1st
     * gives 7.
     */
    public static Calendar Us_LaborDay(int year) {
        // 労働者の日
        Calendar target = Calendar.getInstance();
        target.set(Calendar.YEAR,   year);
        target.set(Calendar.MONTH,  Calendar.SEPTEMBER);
        target.set(Calendar.DATE,   1);
        switch (target.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.SUNDAY:   target.set(Calendar.DATE, 2);      break;
            case Calendar.MONDAY:   target.set(Calendar.DATE, 1);      break;
            case Calendar.TUESDAY:  target.set(Calendar.DATE, 7);      break;
            case Calendar.WEDNESDAY:target.set(Calendar.DATE, 6);      break;
            case Calendar.THURSDAY: target.set(Calendar.DATE, 5);      break;
            case Calendar.FRIDAY:   target.set(Calendar.DATE, 4);      break;
            case Calendar.SATURDAY: target.set(Calendar.DATE, 3);      break;
        }
        return target;
    }

    /**
     * Second Monday of October. Each value is the first Monday plus 7, so a Thursday October 1
     * gives a first Monday on the 5th and a result of 12.
     */
    public static Calendar Us_ColumbusDay(int year) {
        // コロンブスデー
        Calendar target = Calendar.getInstance();
        target.set(Calendar.YEAR,   year);
        target.set(Calendar.MONTH,  Calendar.OCTOBER);
        target.set(Calendar.DATE,   1);
        switch (target.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.SUNDAY:   target.set(Calendar.DATE, 9);      break;
            case Calendar.MONDAY:   target.set(Calendar.DATE, 8);      break;
            case Calendar.TUESDAY:  target.set(Calendar.DATE, 14);     break;
            case Calendar.WEDNESDAY:target.set(Calendar.DATE, 13);     break;
            case Calendar.THURSDAY: target.set(Calendar.DATE, 12);     break;
            case Calendar.FRIDAY:   target.set(Calendar.DATE, 11);     break;
            case Calendar.SATURDAY: target.set(Calendar.DATE, 10);     break;
        }
        return target;
    }


    /**
     * Fixed November 11. Weekend handling is in Us_VeteransDaySubstitute.
     */
    public static Calendar Us_VeteransDay(int year) {
        // 退役軍人の日
        Calendar target = Calendar.getInstance();
        target.set(Calendar.YEAR,   year);
        target.set(Calendar.MONTH,  Calendar.NOVEMBER);
        target.set(Calendar.DATE,   11);
        return target;
    }

    /**
     * A Saturday November 11 moves to November 10, and a Sunday one to November 12.
     */
    public static Calendar Us_VeteransDaySubstitute(int year) {
        // 退役軍人の日 振替休日
        Calendar target = Us_VeteransDay(year);
        switch (target.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.SUNDAY:   target.add(Calendar.DATE, 1);      break;   // 日曜の場合は月曜に
            case Calendar.SATURDAY: target.add(Calendar.DATE, -1);     break;   // 土曜の場合は金曜に
        }
        return target;
    }

    /**
     * Fourth Thursday of November: the first Thursday is found from November 1's weekday and 21 is
     * added. A Friday November 1 gives a first Thursday on the 7th and a result of 28, the latest
     * possible; a Thursday November 1 gives 22, the earliest.
     */
    public static Calendar Us_ThanksgivingDay(int year) {
        // 感謝祭
        Calendar target = Calendar.getInstance();
        target.set(Calendar.YEAR,   year);
        target.set(Calendar.MONTH,  Calendar.NOVEMBER);
        target.set(Calendar.DATE,   1);
        switch (target.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.SUNDAY:   target.set(Calendar.DATE, 26);      break;
            case Calendar.MONDAY:   target.set(Calendar.DATE, 25);      break;
            case Calendar.TUESDAY:  target.set(Calendar.DATE, 24);      break;
            case Calendar.WEDNESDAY:target.set(Calendar.DATE, 23);      break;
            case Calendar.THURSDAY: target.set(Calendar.DATE, 22);      break;
            case Calendar.FRIDAY:   target.set(Calendar.DATE, 28);      break;
            case Calendar.SATURDAY: target.set(Calendar.DATE, 27);      break;
        }
        return target;
    }

    /**
     * Fixed December 25. Us_ChristmasDaySubstitute supplies the observed day.
     */
    public static Calendar Us_ChristmasDay(int year) {
        // クリスマス
        Calendar target = Calendar.getInstance();
        target.set(Calendar.YEAR,   year);
        target.set(Calendar.MONTH,  Calendar.DECEMBER);
        target.set(Calendar.DATE,   25);
        return target;
    }

    /**
     * A Saturday December 25 gives December 24 and a Sunday one December 26, both in the same
     * year.
     */
    public static Calendar Us_ChristmasDaySubstitute(int year) {
        // クリスマス(振替休日)
        Calendar target = Us_ChristmasDay(year);
        switch (target.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.SUNDAY:   target.add(Calendar.DATE, 1);      break;   // 日曜の場合は月曜に
            case Calendar.SATURDAY: target.add(Calendar.DATE, -1);     break;   // 土曜の場合は金曜に
        }
        return target;
    }

    /**
     * Fixed January 1. Jp_NewYearsDaySubstitute handles a Sunday.
     */
    public static Calendar Jp_NewYearsDay(int year) {
        // 新年
        Calendar target = Calendar.getInstance();
        target.set(Calendar.YEAR,   year);
        target.set(Calendar.MONTH,  Calendar.JANUARY);
        target.set(Calendar.DATE,   1);
        // 曜日振替なし

        return target;
    }

    /**
     * The Jp_ substitutes move only a Sunday forward by one day. A Saturday holiday keeps its
     * date, unlike in the Us_ methods.
     */
    public static Calendar Jp_NewYearsDaySubstitute(int year) {
        // 新年(振替休日)
        Calendar target = Jp_NewYearsDay(year);
        if (target.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)
            target.add(Calendar.DATE, 1);      // 日曜の場合は月曜に(日付を進ませると月も変わる)

        return target;
    }

    /**
     * Second Monday of January from January 1's weekday. The table gives the first Monday plus 7,
     * so the result always lies between 8 and 14.
     */
    public static Calendar Jp_ComingOfAgeDay(int year) {
        // 成人の日
        Calendar target = Calendar.getInstance();
        target.set(Calendar.YEAR,   year);
        target.set(Calendar.MONTH,  Calendar.JANUARY);
        target.set(Calendar.DATE,   1);
        switch (target.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.SUNDAY:   target.set(Calendar.DATE, 9);    break;
            case Calendar.MONDAY:   target.set(Calendar.DATE, 8);    break;
            case Calendar.TUESDAY:  target.set(Calendar.DATE, 14);    break;
            case Calendar.WEDNESDAY:target.set(Calendar.DATE, 13);    break;
            case Calendar.THURSDAY: target.set(Calendar.DATE, 12);    break;
            case Calendar.FRIDAY:   target.set(Calendar.DATE, 11);    break;
            case Calendar.SATURDAY: target.set(Calendar.DATE, 10);    break;
        }

        return target;
    }

    /**
     * Fixed February 11, with no weekday adjustment.
     */
    public static Calendar Jp_NationalFoundationDay(int year) {
        // 建国記念の日
        Calendar target = Calendar.getInstance();
        target.set(Calendar.YEAR,   year);
        target.set(Calendar.MONTH,  Calendar.FEBRUARY);
        target.set(Calendar.DATE,   11);
        // 曜日振替なし

        return target;
    }

    /**
     * A Sunday February 11 moves to Monday February 12.
     */
    public static Calendar Jp_NationalFoundationDaySubstitute(int year) {
        // 建国記念の日(振替休日)
        Calendar target = Jp_NationalFoundationDay(year);
        if (target.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)
            target.add(Calendar.DATE, 1);      // 日曜の場合は月曜に(日付を進ませると月も変わる)

        return target;
    }

// 日付 = [(年 - 1980) * 0.242194 + 補正値 - [(年 - 1980) / 4]]
// 補正値は2099年までと2100年以降で異なる

    public static Calendar Jp_SpringEquinoxDay(int year) {
        // 春分の日
        final float postponement    = (float)20.8431;
        // The correction from 2100 on is about one day larger than the one used up to 2099.
        final float postponementAfter2099 = (float)21.851;
        final float DayOfVernalEquinoxInMarch = (float)0.242194;
        float dt = (float)0;
        int   step   = 0;
        Calendar target = Calendar.getInstance();

        if (year <= 2099) {
            // For 2020: 2020 - 1980 = 40, and 40 * 0.242194 = 9.68776. Adding 20.8431 gives
            // 30.53086, and 40 / 4 = 10 in int division, leaving 20.53086, so step is 20 and the
            // result is March 20. The int division truncates toward zero for years before 1980.
            dt = (year - 1980) * DayOfVernalEquinoxInMarch + postponement - ((year - 1980) / 4);
        } else {
            dt = (year - 1980) * DayOfVernalEquinoxInMarch + postponementAfter2099 - ((year - 1980) / 4);
        }
        // The cast drops the fraction, which for these positive values is the floor, so 20.53
        // becomes day 20.
        step = (int)(dt);

        target.set(Calendar.YEAR,   year);
        target.set(Calendar.MONTH,  Calendar.MARCH);
        target.set(Calendar.DATE,   step);

        return target;
    }

    /**
     * A Sunday equinox moves to the Monday after it; for example, a Sunday March 20 gives March
     * 21.
     */
    public static Calendar Jp_SpringEquinoxDaySubstitute(int year) {
        // 春分の日(振替休日)
        Calendar target = Jp_SpringEquinoxDay(year);
        if (target.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)
            target.add(Calendar.DATE, 1);      // 日曜の場合は月曜に(日付を進ませると月も変わる)

        return target;
    }

    /**
     * Fixed April 29, with no weekday adjustment.
     */
    public static Calendar Jp_ShouwaDay(int year) {
        // 昭和の日
        Calendar target = Calendar.getInstance();
        target.set(Calendar.YEAR,   year);
        target.set(Calendar.MONTH,  Calendar.APRIL);
        target.set(Calendar.DATE,   29);
        // 曜日振替なし

        return target;
    }

    /**
     * A Sunday April 29 gives April 30.
     */
    public static Calendar Jp_ShouwaDaySubstitute(int year) {
        // 昭和の日(振替休日)
        Calendar target = Jp_ShouwaDay(year);
        if (target.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)
            target.add(Calendar.DATE, 1);      // 日曜の場合は月曜に

        return target;
    }

    /**
     * Fixed May 3, the first of three consecutive fixed May dates in this class.
     */
    public static Calendar Jp_KenpouKinenDay(int year) {
        // 憲法記念日
        Calendar target = Calendar.getInstance();
        target.set(Calendar.YEAR,   year);
        target.set(Calendar.MONTH,  Calendar.MAY);
        target.set(Calendar.DATE,   3);
        // 曜日振替なし
        return target;
    }

    /**
     * Uses set rather than add, so a Sunday May 3 goes straight to May 6, since May 4 and May 5
     * are themselves holidays here.
     */
    public static Calendar Jp_KenpouKinenDaySubstitute(int year) {
        // 憲法記念日(振替休日)
        Calendar target = Jp_KenpouKinenDay(year);
        if (target.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)
            target.set(Calendar.DATE, 6);      // 日曜の場合は5月6日に
        return target;
    }

    /**
     * Fixed May 4, with no weekday adjustment.
     */
    public static Calendar Jp_MidoriDay(int year) {
        // みどりの日
        Calendar target = Calendar.getInstance();
        target.set(Calendar.YEAR,   year);
        target.set(Calendar.MONTH,  Calendar.MAY);
        target.set(Calendar.DATE,   4);
        // 曜日振替なし
        return target;
    }

    /**
     * A Sunday May 4 also goes to May 6, the day after Jp_KodomoDay.
     */
    public static Calendar Jp_MidoriDaySubstitute(int year) {
        // みどりの日(振替休日)
        Calendar target = Jp_MidoriDay(year);
        if (target.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)
            target.set(Calendar.DATE, 6);      // 日曜の場合は5月6日に
        return target;
    }

    /**
     * Fixed May 5, with no weekday adjustment.
     */
    public static Calendar Jp_KodomoDay(int year) {
        // こどもの日
        Calendar target = Calendar.getInstance();
        target.set(Calendar.YEAR,   year);
        target.set(Calendar.MONTH,  Calendar.MAY);
        target.set(Calendar.DATE,   5);
        // 曜日振替なし
        return target;
    }

    /**
     * add(1) from a Sunday May 5 gives May 6, the same day the other two substitutes use.
     */
    public static Calendar Jp_KodomoDaySubstitute(int year) {
        // こどもの日(振替休日)
        Calendar target = Jp_KodomoDay(year);
        if (target.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)
            target.add(Calendar.DATE, 1);      // 日曜の場合は月曜に(日付を進ませると月も変わる)
        return target;
    }

    /**
     * Third Monday of July, except for fixed dates in 2020 and 2021, which get no weekday
     * adjustment.
     */
    public static Calendar Jp_SeaDay(int year) {
        // 海の日
        Calendar target = Calendar.getInstance();
        if(year == 2020) {
            target.set(Calendar.YEAR, year);
            target.set(Calendar.MONTH, Calendar.JULY);
            target.set(Calendar.DATE, 23);
            // 曜日振替なし
        } else if (year == 2021) {
            target.set(Calendar.YEAR, year);
            target.set(Calendar.MONTH, Calendar.JULY);
            target.set(Calendar.DATE, 22);
            // 曜日振替なし
        } else {
            target.set(Calendar.YEAR, year);
            target.set(Calendar.MONTH, Calendar.JULY);
            target.set(Calendar.DATE, 1);
            // The table gives the first Monday plus 14, so the result lies between 15 and 21.
            switch (target.get(Calendar.DAY_OF_WEEK)) {
                case Calendar.SUNDAY:
                    target.set(Calendar.DATE, 16);
                    break;
                case Calendar.MONDAY:
                    target.set(Calendar.DATE, 15);
                    break;
                case Calendar.TUESDAY:
                    target.set(Calendar.DATE, 21);
                    break;
                case Calendar.WEDNESDAY:
                    target.set(Calendar.DATE, 20);
                    break;
                case Calendar.THURSDAY:
                    target.set(Calendar.DATE, 19);
                    break;
                case Calendar.FRIDAY:
                    target.set(Calendar.DATE, 18);
                    break;
                case Calendar.SATURDAY:
                    target.set(Calendar.DATE, 17);
                    break;
            }
        }
        return target;
    }

    /**
     * August 11, except for fixed dates in 2020 and 2021. Both callers here use it only from 2016
     * on.
     */
    public static Calendar Jp_MountainDay(int year) {
        // 山の日
        Calendar target = Calendar.getInstance();
        if(year == 2020) {
            target.set(Calendar.YEAR, year);
            target.set(Calendar.MONTH, Calendar.AUGUST);
            target.set(Calendar.DATE, 10);
            // 曜日振替なし
        } else if (year == 2021) {
            target.set(Calendar.YEAR, year);
            target.set(Calendar.MONTH, Calendar.AUGUST);
            target.set(Calendar.DATE, 8);
            // 曜日振替なし
        } else {
            target.set(Calendar.YEAR, year);
            target.set(Calendar.MONTH, Calendar.AUGUST);
            target.set(Calendar.DATE, 11);
            // 曜日振替なし
        }
        return target;
    }

    /**
     * The Sunday rule also applies to the fixed 2020 and 2021 dates, since it looks only at the
     * weekday of whatever Jp_MountainDay returns.
     */
    public static Calendar Jp_MountainDaySubstitute(int year) {
        // 山の日(振替休日)
        Calendar target = Jp_MountainDay(year);
        if (target.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)
            target.add(Calendar.DATE, 1);      // 日曜の場合は月曜に(日付を進ませると月も変わる)
        return target;
    }

    /**
     * Third Monday of September from September 1's weekday, with results from 15 to 21. The
     * gap-day checks in both callers rely on it always being a Monday.
     */
    public static Calendar Jp_RespectForAgeDay(int year) {
        // 敬老の日
        Calendar target = Calendar.getInstance();
        target.set(Calendar.YEAR,   year);
        target.set(Calendar.MONTH,  Calendar.SEPTEMBER);
        target.set(Calendar.DATE,   1);
        switch (target.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.SUNDAY:   target.set(Calendar.DATE, 16);    break;
            case Calendar.MONDAY:   target.set(Calendar.DATE, 15);    break;
            case Calendar.TUESDAY:  target.set(Calendar.DATE, 21);    break;
            case Calendar.WEDNESDAY:target.set(Calendar.DATE, 20);    break;
            case Calendar.THURSDAY: target.set(Calendar.DATE, 19);    break;
            case Calendar.FRIDAY:   target.set(Calendar.DATE, 18);    break;
            case Calendar.SATURDAY: target.set(Calendar.DATE, 17);    break;
        }
        return target;
    }

// 日付 = [(年 - 1980) * 0.242194 + 補正値 - [(年 - 1980) / 4]]
// 補正値は2099年までと2100年以降で異なる

    public static Calendar Jp_AutumnEquinoxDay(int year) {
        // 秋分の日
        final float postponement    = (float)23.2488;
        // From 2100 the correction is exactly one day larger than the one used up to 2099.
        final float postponementAfter2099 = (float)24.2488;
        final float DayOfAutumnEquinoxInMarch = (float)0.242194;
        float dt = (float)0;
        int   step   = 0;
        Calendar target = Calendar.getInstance();

        // For 2020: 40 * 0.242194 = 9.68776, and adding 23.2488 gives 32.93656. Subtracting 40 / 4
        // = 10 leaves 22.93656, so step is 22 and the date is September 22.
        if (year <= 2099) {
            dt = (year - 1980) * DayOfAutumnEquinoxInMarch + postponement - ((year - 1980) / 4);
        } else {
            dt = (year - 1980) * DayOfAutumnEquinoxInMarch + postponementAfter2099 - ((year - 1980) / 4);
        }
        // Truncation again acts as the floor for positive values, so 22.94 becomes 22.
        step = (int)(dt);

        target.set(Calendar.YEAR,   year);
        target.set(Calendar.MONTH,  Calendar.SEPTEMBER);
        target.set(Calendar.DATE,   step);

        return target;
    }

    /**
     * A Sunday equinox moves to the Monday after it, still in September.
     */
    public static Calendar Jp_AutumnEquinoxDaySubstitute(int year) {
        // 秋分の日(振替休日)
        Calendar target = Jp_AutumnEquinoxDay(year);
        if (target.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)
            target.add(Calendar.DATE, 1);      // 日曜の場合は月曜に(日付を進ませると月も変わる)
        return target;
    }

    /**
     * Returns July 24 for 2020 and July 23 for 2021, otherwise the second Monday of October.
     * Callers therefore look for it in July in those two years and in October in all others.
     */
    public static Calendar Jp_HealthSportsDay(int year) {
        // 体育の日(2019年まで 2020年からスポーツの日)
        Calendar target = Calendar.getInstance();
        if(year == 2020) {
            // Fri 2020/07/24
            target.set(Calendar.YEAR, year);
            target.set(Calendar.MONTH, Calendar.JULY);
            target.set(Calendar.DATE, 24);
            // 曜日振替なし
        } else if (year == 2021) {
            // Fri 2021/07/23
            target.set(Calendar.YEAR, year);
            target.set(Calendar.MONTH, Calendar.JULY);
            target.set(Calendar.DATE, 23);
            // 曜日振替なし
        } else {
            target.set(Calendar.YEAR, year);
            target.set(Calendar.MONTH, Calendar.OCTOBER);
            target.set(Calendar.DATE, 1);
            // The first Monday plus 7: October 1 on a Sunday gives 9, and on a Monday gives 8.
            switch (target.get(Calendar.DAY_OF_WEEK)) {
                case Calendar.SUNDAY:
                    target.set(Calendar.DATE, 9);
                    break;
                case Calendar.MONDAY:
                    target.set(Calendar.DATE, 8);
                    break;
                case Calendar.TUESDAY:
                    target.set(Calendar.DATE, 14);
                    break;
                case Calendar.WEDNESDAY:
                    target.set(Calendar.DATE, 13);
                    break;
                case Calendar.THURSDAY:
                    target.set(Calendar.DATE, 12);
                    break;
                case Calendar.FRIDAY:
                    target.set(Calendar.DATE, 11);
                    break;
                case Calendar.SATURDAY:
                    target.set(Calendar.DATE, 10);
                    break;
            }
        }
        return target;
    }



    /**
     * Fixed November 3, with no weekday adjustment.
     */
    public static Calendar Jp_CultureDay(int year) {
        // 文化の日
        Calendar target = Calendar.getInstance();
        target.set(Calendar.YEAR,   year);
        target.set(Calendar.MONTH,  Calendar.NOVEMBER);
        target.set(Calendar.DATE,   3);
        // 曜日振替なし

        return target;
    }

    /**
     * A Sunday November 3 gives November 4.
     */
    public static Calendar Jp_CultureDaySubstitute(int year) {
        // 文化の日(振替休日)
        Calendar target = Jp_CultureDay(year);
        if (target.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)
            target.add(Calendar.DATE, 1);      // 日曜の場合は月曜に(日付を進ませると月も変わる)

        return target;
    }

    /**
     * Fixed November 23, with no weekday adjustment.
     */
    public static Calendar Jp_LaborThanksDay(int year) {
        // 勤労感謝の日
        Calendar target = Calendar.getInstance();
        target.set(Calendar.YEAR,   year);
        target.set(Calendar.MONTH,  Calendar.NOVEMBER);
        target.set(Calendar.DATE,   23);
        // 曜日振替なし

        return target;
    }

    /**
     * A Sunday November 23 gives November 24.
     */
    public static Calendar Jp_LaborThanksDaySubstitute(int year) {
        // 勤労感謝の日(振替休日)
        Calendar target = Jp_LaborThanksDay(year);
        if (target.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)
            target.add(Calendar.DATE, 1);      // 日曜の場合は月曜に(日付を進ませると月も変わる)

        return target;
    }

    /**
     * December 23, used by both callers only up to 2018.
     */
    public static Calendar Jp_TennouBirthDay(int year) {
        // 天皇誕生日
        Calendar target = Calendar.getInstance();
        target.set(Calendar.YEAR,   year);
        target.set(Calendar.MONTH,  Calendar.DECEMBER);
        target.set(Calendar.DATE,   23);
        // 曜日振替なし

        return target;
    }

    /**
     * A Sunday December 23 gives December 24.
     */
    public static Calendar Jp_TennouBirthDaySubstitute(int year) {
        // 天皇誕生日(振替休日)
        Calendar target = Jp_TennouBirthDay(year);
        if (target.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)
            target.add(Calendar.DATE, 1);      // 日曜の場合は月曜に(日付を進ませると月も変わる)

        return target;
    }

    /**
     * February 23 of the given year. The year is taken as given, and both callers use this method
     * only from 2020.
     */
    public static Calendar Jp_2020_TennouBirthDay(int year) {
        // 天皇誕生日
        Calendar target = Calendar.getInstance();
        target.set(Calendar.YEAR,   year);
        target.set(Calendar.MONTH,  Calendar.FEBRUARY);
        target.set(Calendar.DATE,   23);
        // 曜日振替なし

        return target;
    }

    /**
     * A Sunday February 23 gives February 24.
     */
    public static Calendar Jp_2020_TennouBirthDaySubstitute(int year) {
        // 天皇誕生日(振替休日)
        Calendar target = Jp_2020_TennouBirthDay(year);
        if (target.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)
            target.add(Calendar.DATE, 1);      // 日曜の場合は月曜に(日付を進ませると月も変わる)

        return target;
    }

    /**
     * Takes no year parameter and always returns the 2019 date, so both callers test year == 2019
     * before using it.
     */
    public static Calendar Jp_2019_SokuiDay() {
        // 天皇即位の日(2019年5月1日のみ)
        Calendar target = Calendar.getInstance();
        target.set(Calendar.YEAR,   2019);
        target.set(Calendar.MONTH,  Calendar.MAY);
        target.set(Calendar.DATE,   1);
        return target;
    }

    /**
     * Like Jp_2019_SokuiDay, the year is fixed inside the method, and both callers guard it with
     * year == 2019.
     */
    public static Calendar Jp_2019_SokuiReiseidenNoGiDay() {
        // 即位礼正殿の儀(2019年10月22日のみ)
        Calendar target = Calendar.getInstance();
        target.set(Calendar.YEAR,   2019);
        target.set(Calendar.MONTH,  Calendar.OCTOBER);
        target.set(Calendar.DATE,   22);
        return target;
    }

    /**
     * A fixed date with no year argument, listed and matched only under a 2019 check.
     */
    public static Calendar Jp_2019_Apr_30_Holiday() {
        // 2019年4月30日 国民の休日
        Calendar target = Calendar.getInstance();
        target.set(Calendar.YEAR,   2019);
        target.set(Calendar.MONTH,  Calendar.APRIL);
        target.set(Calendar.DATE,   30);
        return target;
    }

    /**
     * HolidayList names this day with txt_Holidays_Jp_NationalHoliday, the same string it uses for
     * April 30 and the September gap day.
     */
    public static Calendar Jp_2019_May_02_Holiday() {
        // 2019年5月2日 国民の休日
        Calendar target = Calendar.getInstance();
        target.set(Calendar.YEAR,   2019);
        target.set(Calendar.MONTH,  Calendar.MAY);
        target.set(Calendar.DATE,   2);
        return target;
    }
}
