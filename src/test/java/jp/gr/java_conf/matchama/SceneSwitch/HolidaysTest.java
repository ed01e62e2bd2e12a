package jp.gr.java_conf.matchama.SceneSwitch;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** The holiday rules the schedule alarm relies on (country 0 = Japan, 1 = United States). */
public class HolidaysTest
{
	private static final int JP = 0, US = 1;

	/** Each entry is "yyyy-mm-dd" with the expected answer; all misses are collected. */
	private static void check(int country, boolean expected, String... dates)
	{
		List<String> wrong = new ArrayList<>();
		for (String d : dates)
		{
			String[] f = d.split("-");
			boolean got = Holidays.isHoliday(null, country, Integer.parseInt(f[0]), Integer.parseInt(f[1]), Integer.parseInt(f[2]));
			if (got != expected) wrong.add(d);
		}
		assertEquals((country == JP ? "JP" : "US") + " expected " + expected + " for", new ArrayList<String>(), wrong);
	}

	@Test
	public void japaneseRules()
	{
		check(JP, true,
				"2024-01-01", "2024-01-08", "2024-02-11", "2024-02-23", "2024-04-29", "2024-07-15", "2024-09-16", "2024-10-14", "2024-11-23",
				// substitute holidays: a Sunday holiday moves to Monday; a Sunday May 3 or 4 moves to May 6
				"2023-01-02", "2024-02-12", "2024-05-06", "2024-08-12", "2024-09-23", "2024-11-04", "2025-02-24", "2026-05-06",
				// equinoxes
				"2023-03-21", "2024-03-20", "2025-03-20", "2023-09-23", "2024-09-22", "2025-09-23",
				// a day between two holidays; the 2019-2021 special years
				"2015-09-22", "2026-09-22", "2019-04-30", "2019-05-01", "2019-05-02", "2019-10-22", "2018-12-23",
				"2020-07-23", "2020-07-24", "2020-08-10", "2021-07-22", "2021-07-23", "2021-08-09");
		check(JP, false,
				"2024-01-09", "2022-01-03", "2024-03-21", "2024-05-07", "2024-09-21", "2024-12-23",
				"2020-10-12", "2021-10-11", "2021-08-11", "2025-09-22", "2019-09-24");
	}

	@Test
	public void unitedStatesRules()
	{
		check(US, true,
				"2024-01-01", "2024-01-15", "2024-02-19", "2024-05-27", "2024-06-19", "2024-07-04", "2024-09-02",
				"2024-10-14", "2024-11-11", "2024-11-28", "2024-12-25",
				// observed days: Saturday moves to Friday, Sunday to Monday
				"2023-01-02", "2021-06-18", "2022-06-20", "2020-07-03", "2021-07-05", "2023-11-10", "2021-12-24", "2022-12-26",
				// New Year's Day 2022 was a Saturday, observed on the Friday before
				"2021-12-31");
		// Juneteenth is a holiday from 2021 on
		check(US, false, "2024-11-29", "2024-03-31", "2024-07-05", "2024-06-20", "2024-12-24", "2024-01-08", "2020-06-19");
	}
}
