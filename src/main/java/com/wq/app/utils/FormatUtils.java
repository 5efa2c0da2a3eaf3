/*
 * Static helpers that turn numeric strings and longs into display text (cent amounts into yuan,
 * fixed decimal places, meters into km) and convert between date strings, Date objects and epoch
 * milliseconds in several patterns and time zones. Every getStandardTimeStr method that takes a
 * String first reads an ISO-style UTC string through getDateFromStr, then reformats the instant in
 * GMT+8 or GMT. Each method that parses or formats dates builds its own SimpleDateFormat per call,
 * and the constants are final Strings, so the class holds no mutable state. Failures are mostly
 * swallowed: number helpers return a fixed default string, and date parsers return the current
 * time, null, 0 or "" depending on the method, while ConverToDate passes parse errors to its
 * caller.
 */
package com.wq.app.utils;

import android.text.TextUtils;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class FormatUtils {

	/**
	 * The quoted 'T' and 'Z' are literal text, so this pattern carries no zone and each user sets
	 * one explicitly; the choice changes the instant, e.g. "2015-11-14T06:33:22.826Z" is 06:33 UTC
	 * when read as GMT but 22:33 UTC of the previous day when read as GMT+8.
	 */
	private static final String TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
	private static final String TIME_FORMAT66 = "yyyy年MM月dd日-HH:mm:ss";


	private static final String TIME_FORMAT10 = "HH:mm:ss";
	/**
	 * The '+' is literal and no offset field follows it; see getDateFromStr11.
	 */
	private static final String TIME_FORMAT11 = "yyyy-MM-dd'T'HH:mm:ss.SSS'+'";
	private static final String TIME_FORMAT12 = "HH:mm";
	private static final String TIME_FORMAT13 = "HH时mm分";
	private static final String TIME_FORMAT14 = "yyyy/MM/dd/HH:mm:ss";
	private static final String TIME_FORMAT2 = "MM-dd";
	private static final String TIME_FORMAT3 = "yyyy-MM-dd HH:mm:ss";
	private static final String TIME_FORMAT4 = "MM月dd日";
	private static final String TIME_FORMAT5 = "yyyy-MM-dd";

	private static final String TIME_FORMAT8 = "yyyy-MM-dd HH:mm";
	private static final String TIME_FORMAT89 = "yyyy年MM月dd日 HH时mm分";
	private static final String TIME_FORMAT88 = "yyyy年MM月dd日 HH:mm";
	private static final String TIME_FORMAT6 = "yyyy年MM月dd日";
	private static final String TIME_FORMAT7 = "yyyy年MM月";
	private static final String TIME_FORMAT9 = "mm:ss";

	/**
	 * 2015-05-04 04:48:08 返回2015-05-04
	 */
	public static String getDateFromStamp(String time) {
		// Takes the first 10 characters without parsing; shorter input throws
		// StringIndexOutOfBoundsException.
		return time.substring(0, 10);
	}

	/*
	 * 2015-05-04 04:48:08 返回04:48
	 */
	public static String getTimeFromStamp(String time) {
		// Characters 11 to 15 hold HH:mm in the layout shown; input shorter than 16 characters
		// throws StringIndexOutOfBoundsException.
		return time.substring(11, 16);
	}

	//2015-05-04 04:48:08
	public static String getDateAndTimeFromStamp(String time){
		String timeStr = time;
		try {
			// Parsing and reformatting with one pattern in the device default zone normalizes the
			// text, e.g. "2015-05-04 4:48:08" comes back as "2015-05-04 04:48:08", and text after
			// the seconds is ignored; on ParseException the input is returned unchanged.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date csm_time = formatter.parse(timeStr);
			timeStr = formatter.format(csm_time);
		} catch (ParseException e) {
		}

		return timeStr;
	}

	/**
	 * 258 返回2
	 */

	public static int getIntMoneyFromString(String m) {

		// Truncates toward zero after dividing by 100: "258" gives 2, "-258" gives -2, "99" gives
		// 0; anything Float.parseFloat rejects returns 0 through the catch.
		int money_fenzhi = 0;
		float money = 0;
		try {
			money = Float.parseFloat(m);
		} catch (Exception e) {
			return money_fenzhi;
		}

		money_fenzhi = (int) (money / 100);
		return money_fenzhi;
	}
	

	/**
	 * 将原来string的time 转换成保留2位小数的string
	 */
	public static String getTime2Point(String time) {
		String strTime = "0.0";
		try {
			// DecimalFormat rounds half-even by default and uses the default locale's decimal
			// separator, so "0.125" gives "0.12" and "2" gives "2.00"; a failed parse returns the
			// initial "0.0".
			DecimalFormat df2 = new DecimalFormat("0.00");
			double dTime = Double.parseDouble(time);
			strTime = df2.format(dTime);
		} catch (Exception e) {
			return strTime;
		}

		return strTime;
	}

	/**
	 * 将原来string的time 转换成保留3位小数的string
	 */
	public static String getTime3Point(String time) {
		String strTime = "0.00";
		try {
			// Same scheme with three places, e.g. "1.5" gives "1.500"; failure returns "0.00".
			DecimalFormat df2 = new DecimalFormat("0.000");
			double dTime = Double.parseDouble(time);
			strTime = df2.format(dTime);
		} catch (Exception e) {
			return strTime;
		}

		return strTime;
	}

	/**
	 * 将原来string的time 转换成保留8位小数的string
	 */
	public static String getTime8Point(String time) {
		String strTime = "0.00";
		try {
			// Eight places, e.g. "0.5" gives "0.50000000"; failure returns "0.00".
			DecimalFormat df2 = new DecimalFormat("0.00000000");
			double dTime = Double.parseDouble(time);
			strTime = df2.format(dTime);
		} catch (Exception e) {
			return strTime;
		}

		return strTime;
	}

	/**
	 * 将原来string的time 转换成保留4位小数的string
	 */
	public static String getTime4Point(String time) {
		String strTime = "0.00";
		try {
			// Four places, e.g. "3" gives "3.0000"; failure returns "0.00".
			DecimalFormat df2 = new DecimalFormat("0.0000");
			double dTime = Double.parseDouble(time);
			strTime = df2.format(dTime);
		} catch (Exception e) {
			return strTime;
		}

		return strTime;
	}

	/**
	 * 将原来string的time 转换成元，并且只保留一位小数
	 * @param time 分
	 * @return 元
	 */
	public static String getMoneyYuan1Point(String time){
		String yuan = "0.0";
		try{
			DecimalFormat df1 = new DecimalFormat("0.0");
			double fen = Double.parseDouble(time);
			// The cent amount is divided by 100 before formatting: "1230" gives "12.3", "-450"
			// gives "-4.5".
			yuan = df1.format(fen/100);
		}catch (Exception e){
			return yuan;
		}
		return yuan;
	}

	/**
	 * 将原来string的time 转换成元，并且只保留两位小数
	 * @param time 分
	 * @return 保留两位小数的 元
	 */
	public static String getMoneyYuan2Point(String time){
		String yuan = "0.0";
		try{
			DecimalFormat df1 = new DecimalFormat("0.00");
			double fen = Double.parseDouble(time);
			// Two places after dividing by 100: "1234" gives "12.34", "5" gives "0.05"; failure
			// returns "0.0".
			yuan = df1.format(fen/100);
		}catch (Exception e){
			return yuan;
		}
		return yuan;
	}


	/**
	 * 将原来Long的time 转换成string
	 */
	public static String getKm(Long time) {
		String strTime = "0.0";
		try {
			DecimalFormat df2 = new DecimalFormat("0.0");
			// The division keeps the fraction before formatting. For example, 1500 gives "1.5".
			// A null time throws NullPointerException, which is caught
			// and returns "0.0".
			double dTime = time / 1000.0;
			strTime = df2.format(dTime);
		} catch (Exception e) {
			return strTime;
		}

		return strTime;
	}

	/**
	 * 将原来Long的time 转换成string
	 */
	public static String getKmInt(Long time) {
		String strTime = "0";
		try {
			DecimalFormat df2 = new DecimalFormat("0");
			// Long division truncates before formatting, so 1999 gives "1" and 999 gives "0"; a
			// null time fails on unboxing and returns "0".
			Long dTime = time / 1000;
			strTime = df2.format(dTime);
		} catch (Exception e) {
			return strTime;
		}

		return strTime;
	}

	/**
	 * 将原来Long的time 转换成string
	 */
	public static String getDistence(Long time){
		String strTime = "0m";

		try{

			// Values below 1000, negatives included, print as whole meters ("999m", "-5m"); larger
			// values truncate to whole km, so 1999 gives "1km"; a null time fails the comparison
			// and returns "0m".
			if (time<1000){
				strTime = time.toString()+"m";
			}else{
				DecimalFormat df2 = new DecimalFormat("0");
				Long dTime = time / 1000;
				strTime = df2.format(dTime) + "km";
			}

		}catch (Exception e){
			return strTime;
		}

		return strTime;
	}

	/**
	 * 将原来string的time 转换成元，并且只保留两位小数
	 * @param time 分
	 * @return 保留两位小数的 元
	 */
	public static String getMoneyAbsYuan(String time){
		String yuan = "0.0";
		try{
			DecimalFormat df1 = new DecimalFormat("0.00");
			double fen = Double.parseDouble(time);
			// The sign is dropped: "-1234" gives "12.34".
			yuan = df1.format(Math.abs(fen/100));
		}catch (Exception e){
			return yuan;
		}
		return yuan;
	}

	public static String getMoneyFen(String time){
		String fen = "0";
		try{
			DecimalFormat df1 = new DecimalFormat("0");
			double yuan = Double.parseDouble(time);
			// Yuan to cents, rounded half-even to a whole number: "12.34" gives "1234"; failure
			// returns "0".
			fen = df1.format(yuan*100);
		}catch (Exception e){
			return fen;
		}
		return fen;


	}

	public static String getMoneyYuanInt(String time){
		String yuan = "0";
		try{
			DecimalFormat df1 = new DecimalFormat("0");
			double fen = Double.parseDouble(time);
			// Whole yuan rounded half-even: "250" gives "2", "350" gives "4", "-150" gives "-2".
			yuan = df1.format(fen/100);
		}catch (Exception e){
			return yuan;
		}
		return yuan;
	}

	/**
	 * 将原来剩余电量 乘以100并取整
	 * @param time 剩余电量
	 */
	public static String getPowerInt(String time){
		String fen = "0";

		try{
			DecimalFormat df1 = new DecimalFormat("0");
			double yuan = Double.parseDouble(time);
			// A fraction becomes a whole percentage, e.g. "0.85" gives "85"; failure returns "0".
			fen = df1.format(yuan*100);
		}catch (Exception e){
			return fen;
		}

		return fen;
	}

	/**
	 * 将原来difference 转换成double string 并且保留一位小数
	 */
	public static String getMoneyScore(String score){
		String str = "0";
		try{
			// One decimal place, e.g. "4.56" gives "4.6"; failure returns "0", not "0.0".
			DecimalFormat df2 = new DecimalFormat("0.0");
			double dscore = Double.parseDouble(score);
			str = df2.format(dscore);

		}catch (Exception e){
			return str;
		}
		return str;

	}
	/**
	 * 将原来difference 转换成double string 并且取整
	 */
	public static String getstarInt(String score){
		String str = "0";
		try{
			// Rounded half-even to an integer: "2.5" gives "2", "3.5" gives "4".
			DecimalFormat df2 = new DecimalFormat("0");
			double dscore = Double.parseDouble(score);
			str = df2.format(dscore);

		}catch (Exception e){
			return str;
		}
		return str;

	}

	/**
	 * 将原来BillAmount 转换成double string 并且保留两位小数
	 * @param ba 分
	 * @return 元
	 */
	public static String getBillAmount(String ba){
		String str = "0.0";
		try{
			// Only positive amounts get an explicit "+": "1500" gives "+15.00", "0" gives "0.00",
			// "-1500" gives "-15.00" with the minus from DecimalFormat; the zero and negative
			// branches format the same way, and failure returns "0.0".
			double ddd = Double.parseDouble(ba);
			if (ddd > 0) {
				DecimalFormat df2 = new DecimalFormat("0.00");
				str = "+" + df2.format(ddd / 100);
			}else if (ddd==0){
				DecimalFormat df2 = new DecimalFormat("0.00");
				str = df2.format(ddd / 100);
			}else{
				DecimalFormat df2 = new DecimalFormat("0.00");
				str = df2.format(ddd / 100);
			}

		}catch (Exception e){
			return str;
		}
		return str;


	}

	/**
	 * 获取日期字符串
	 */
	public static String getTimestamp(Date date) {
		SimpleDateFormat format = new SimpleDateFormat(TIME_FORMAT);
		// TimeZone.getTimeZone returns GMT for an ID it does not recognize, so "0" renders in UTC:
		// new Date(0) gives "1970-01-01T00:00:00.000Z".
		format.setTimeZone(TimeZone.getTimeZone("0"));
		return format.format(date);
	}

	/**
	 * 根据format.parse(STr) 获得时间！
	 * @param str 2015-11-14T06:33:22.826Z
	 */
	public static Date getDateFromStr(String str){
		Date date;
		SimpleDateFormat format = new SimpleDateFormat(TIME_FORMAT);
		// The text is read as UTC; on ParseException the current time is returned instead of null,
		// so every getStandardTimeStr method shows the present moment for malformed input rather
		// than "".
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		try {
			date = format.parse(str);
		} catch (ParseException e) {
			e.printStackTrace();
			date = new Date();
		}
		return date;
	}

	public static Date getDateFromStr66(String str){
		Date date;
		// Reads text such as "2015年11月14日-06:33:22" as UTC; the current time on failure.
		SimpleDateFormat format = new SimpleDateFormat(TIME_FORMAT66);
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		try {
			date = format.parse(str);
		} catch (ParseException e) {
			e.printStackTrace();
			date = new Date();
		}
		return date;
	}

	public static Date getDateFromStr11(String str){
		Date date;
		// Parsing stops at the literal '+', and DateFormat.parse need not consume the whole
		// string, so any offset text after it is ignored and the time is read as UTC; the current
		// time on failure.
		SimpleDateFormat format = new SimpleDateFormat(TIME_FORMAT11);
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		try {
			date = format.parse(str);
		} catch (ParseException e) {
			e.printStackTrace();
			date = new Date();
		}
		return date;
	}
	
	/**
	 * 根据format.parse(STr) 获得时间！
	 * @param str 2015-11-14T14:33:22.826Z+("GMT+8")
	 */
	public static Date getDateFromStrAt8(String str){
		// Unlike getDateFromStr, the wall time is taken as GMT+8 and failure returns null:
		// "2015-11-14T14:33:22.826Z" becomes 06:33:22.826 UTC.
		Date date = null;
		SimpleDateFormat format = new SimpleDateFormat(TIME_FORMAT);
		format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		try {
			date = format.parse(str);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

	// 11-14输出Date
	public static Date getDateFromStr2(String str) {
		// Fields missing from the pattern default to 1970, so "11-14" becomes 1970-11-14 00:00
		// UTC; parsing is lenient, so "13-01" rolls into 1971-01-01; null on failure.
		Date date = null;
		SimpleDateFormat format = new SimpleDateFormat(TIME_FORMAT2);
		format.setTimeZone(TimeZone.getTimeZone("0"));
		try {
			date = format.parse(str);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}
	
	// 2015-11-14输出Date
	public static Date getDateFromStr6(String str) {
		// UTC midnight of the date, with lenient rollover ("2015-02-30" becomes 2015-03-02); null
		// on failure.
		Date date = null;
		SimpleDateFormat format = new SimpleDateFormat(TIME_FORMAT5);
		format.setTimeZone(TimeZone.getTimeZone("0"));
		try {
			date = format.parse(str);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}
	
	public static Date getDateFromStr5(String str) {
		Date date = null;
		// UTC midnight of text such as "2015年11月14日"; null on failure.
		SimpleDateFormat format = new SimpleDateFormat(TIME_FORMAT6);
		format.setTimeZone(TimeZone.getTimeZone("0"));
		try {
			date = format.parse(str);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}


	public static String ConverToString(Date date) {
		// No zone is set, so the date is rendered in the device default zone.
		SimpleDateFormat dateFormat = new SimpleDateFormat(TIME_FORMAT5);
		return dateFormat.format(date);
	}

	public static String ConverToString2(Date date) {
		// Also rendered in the device default zone.
		SimpleDateFormat dateFormat = new SimpleDateFormat(TIME_FORMAT3);
		return dateFormat.format(date);
	}

	public static String StringToString(String data) {
		SimpleDateFormat format = new SimpleDateFormat(TIME_FORMAT2);
		// The instant is read as UTC by getDateFromStr but rendered in the device default zone, so
		// near midnight the day can differ from the UTC day; malformed input renders today's date.
		return format.format(getDateFromStr(data));
	}

	public static String StringToString2(String data) {
		SimpleDateFormat format = new SimpleDateFormat(TIME_FORMAT4);
		// Same flow as StringToString with a "MM月dd日" result.
		return format.format(getDateFromStr(data));
	}

	public static String DateToString5(Date datetime){
		SimpleDateFormat dateFormat = new SimpleDateFormat(TIME_FORMAT5);
		return dateFormat.format( datetime );		
	}
	public static String DateToString6(Date datetime){
		// Only minutes and seconds, hours dropped: an instant 1:02:03 past the hour prints
		// "02:03".
		SimpleDateFormat dateFormat = new SimpleDateFormat(TIME_FORMAT9);
		return dateFormat.format( datetime );		
	}
	
	public static String DateToString7(Date datetime){
		// Hours, minutes and seconds in the device default zone.
		SimpleDateFormat dateFormat = new SimpleDateFormat(TIME_FORMAT10);
		return dateFormat.format( datetime );		
	}
	
	public static Date ConverToDate(String strDate) throws Exception
	{    
		// Read as midnight in the device default zone; unlike the other parsers, ParseException
		// reaches the caller.
		SimpleDateFormat  df = new SimpleDateFormat(TIME_FORMAT5);  
		return df.parse(strDate);   
	}


    public static String getStandardTimeStr1(String dateStr) {
        String timeStr = "";

        try {
            // getDateFromStr does not throw on malformed text, so bad input yields the current
            // time rather than ""; "2015-11-14T06:33:22.826Z" gives "2015-11-14 14:33:22".
            Date   date = getDateFromStr(dateStr);
            SimpleDateFormat formatter = new SimpleDateFormat(TIME_FORMAT3);
            formatter.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            timeStr = formatter.format(date);
        } catch (Exception e) {
            return timeStr;
        }

        return timeStr;
    }


    public static String getStandardTimeLong(String dateStr) {
        String timeStr = "";

        try {
            // Re-emits the same pattern with GMT+8 wall time, still ending in the literal Z:
            // "2015-11-14T06:33:22.826Z" gives "2015-11-14T14:33:22.826Z".
            Date  date = getDateFromStr(dateStr);
            SimpleDateFormat formatter = new SimpleDateFormat(TIME_FORMAT);
            formatter.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            timeStr = formatter.format(date);
        } catch (Exception e) {
            return timeStr;
        }

        return timeStr;
    }


    public static String getStandardTimeStr5_8(String dateStr) {
        String timeStr = "";

        try {
            // "2015-11-14T06:33:22.826Z" gives "2015-11-14 14:33".
            Date  date = getDateFromStr(dateStr);
            SimpleDateFormat formatter = new SimpleDateFormat(TIME_FORMAT8);
            formatter.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            timeStr = formatter.format(date);
        } catch (Exception e) {
            return timeStr;
        }

        return timeStr;
    }
    public static String getStandardTimeStr5_89(String dateStr) {
        String timeStr = "";

        try {
            // "2015-11-14T06:33:22.826Z" gives "2015年11月14日 14时33分".
            Date  date = getDateFromStr(dateStr);
            SimpleDateFormat formatter = new SimpleDateFormat(TIME_FORMAT89);
            formatter.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            timeStr = formatter.format(date);
        } catch (Exception e) {
            return timeStr;
        }

        return timeStr;
    }

    public static String getStandardTimeStr5_88(String dateStr) {
        String timeStr = "";

        try {
            // "2015-11-14T06:33:22.826Z" gives "2015年11月14日 14:33".
            Date  date = getDateFromStr(dateStr);
            SimpleDateFormat formatter = new SimpleDateFormat(TIME_FORMAT88);
            formatter.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            timeStr = formatter.format(date);
        } catch (Exception e) {
            return timeStr;
        }

        return timeStr;
    }

	public static String getStandardTimeStr11_8(String dateStr) {
		String timeStr = "";

		try {
			// Same body and output as getStandardTimeStr5_8.
			Date  date = getDateFromStr(dateStr);
			SimpleDateFormat formatter = new SimpleDateFormat(TIME_FORMAT8);
			formatter.setTimeZone(TimeZone.getTimeZone("GMT+8"));
			timeStr = formatter.format(date);
		} catch (Exception e) {
			return timeStr;
		}

		return timeStr;
	}


	public static String getStandardTimeStr5(String dateStr) {
        String timeStr = "";

        try {
            Date  date = getDateFromStr(dateStr);
            // Formatted in GMT, so the UTC wall time is kept: "2015-11-14T06:33:22.826Z" gives
            // "2015-11-14 06:33".
            SimpleDateFormat formatter = new SimpleDateFormat(TIME_FORMAT8);
            formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
            timeStr = formatter.format(date);
        } catch (Exception e) {
            return timeStr;
        }

        return timeStr;
    }


    public static String getStandardTimeStr2(String dateStr) {
        String timeStr = "";

        try {
            // The date is the GMT+8 day, so "2015-11-14T20:00:00.000Z" gives "2015-11-15".
            Date  date = getDateFromStr(dateStr);
            SimpleDateFormat formatter = new SimpleDateFormat(TIME_FORMAT5);
            formatter.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            timeStr = formatter.format(date);
        } catch (Exception e) {
            return timeStr;
        }

        return timeStr;
    }
    


    public static String getStandardTimeStr4_8(String dateStr) {
        String timeStr = "";

        try {
            // GMT+8 month and day, e.g. "11月14日".
            Date  date = getDateFromStr(dateStr);
            SimpleDateFormat formatter = new SimpleDateFormat(TIME_FORMAT4);
            formatter.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            timeStr = formatter.format(date);
        } catch (Exception e) {
            return timeStr;
        }

        return timeStr;
    }

    public static String getStandardTimeStr4(String dateStr) {
        String timeStr = "";

        try {
            // GMT+8 year and month only, e.g. "2015年11月".
            Date  date = getDateFromStr(dateStr);
            SimpleDateFormat formatter = new SimpleDateFormat(TIME_FORMAT7);
            formatter.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            timeStr = formatter.format(date);
        } catch (Exception e) {
            return timeStr;
        }

        return timeStr;
    }

    public static String getStandardTimeStr10(String dateStr) {
        String timeStr = "";

        try {
            // GMT+8 clock time, e.g. "14:33:22" for 06:33:22 UTC.
            Date  date = getDateFromStr(dateStr);
            SimpleDateFormat formatter = new SimpleDateFormat(TIME_FORMAT10);
            formatter.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            timeStr = formatter.format(date);
        } catch (Exception e) {
            return timeStr;
        }

        return timeStr;
    }

    public static String getStandardTimeStr12(String dateStr) {
        String timeStr = "";

        try {
            // GMT+8 hours and minutes, e.g. "14:33".
            Date  date = getDateFromStr(dateStr);
            SimpleDateFormat formatter = new SimpleDateFormat(TIME_FORMAT12);
            formatter.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            timeStr = formatter.format(date);
        } catch (Exception e) {
            return timeStr;
        }

        return timeStr;
    }

    public static String getStandardTimeStr13(String dateStr) {
        String timeStr = "";

        try {
            // GMT+8 time as "14时33分".
            Date  date = getDateFromStr(dateStr);
            SimpleDateFormat formatter = new SimpleDateFormat(TIME_FORMAT13);
            formatter.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            timeStr = formatter.format(date);
        } catch (Exception e) {
            return timeStr;
        }

        return timeStr;
    }



    public static String getStandardTimeStr3_8(String dateStr) {
        String timeStr = "";

        try {
            // The GMT+8 day, so "2015-11-14T20:00:00.000Z" gives "2015年11月15日".
            Date  date = getDateFromStr(dateStr);
            SimpleDateFormat formatter = new SimpleDateFormat(TIME_FORMAT6);
            formatter.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            timeStr = formatter.format(date);
        } catch (Exception e) {
            return timeStr;
        }

        return timeStr;
    }






    public static String getStandardTimeStr12_8(Date date) {
        String timeStr = "";

        try {

            // Formats the given instant without parsing: new Date(0) gives "08:00"; any exception
            // yields "".
            SimpleDateFormat formatter = new SimpleDateFormat(TIME_FORMAT12);
            formatter.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            timeStr = formatter.format(date);
        } catch (Exception e) {
            return timeStr;
        }

        return timeStr;
    }
	public static String getStandardTimeStr12_8(String datestr) {
        String timeStr = "";

        try {
            // Same output as getStandardTimeStr12.
            Date   date = getDateFromStr(datestr);
            SimpleDateFormat formatter = new SimpleDateFormat(TIME_FORMAT12);
            formatter.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            timeStr = formatter.format(date);
        } catch (Exception e) {
            return timeStr;
        }

        return timeStr;
    }
	
    public static String getStandardTimeStr3(String dateStr) {
        String timeStr = "";

        try {
            Date  date = getDateFromStr(dateStr);
            // The GMT day, so "2015-11-14T20:00:00.000Z" gives "2015年11月14日" where
            // getStandardTimeStr3_8 gives "2015年11月15日".
            SimpleDateFormat formatter = new SimpleDateFormat(TIME_FORMAT6);
            formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
            timeStr = formatter.format(date);
        } catch (Exception e) {
            return timeStr;
        }

        return timeStr;
    }




	public static String getsimpledateStr(String dateStr) {
		String timeStr = "";
		// The input is read as GMT+8 wall time but the date is printed in the device default zone,
		// so the printed date matches the input's date only on a device set to GMT+8; parse
		// failure returns "".
		SimpleDateFormat format = new SimpleDateFormat(TIME_FORMAT);
		format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		try {
			Date date = format.parse(dateStr);
			SimpleDateFormat formatter = new SimpleDateFormat(TIME_FORMAT5);
			timeStr = formatter.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return timeStr;
	}

	public static long getLong_6_8(String str){
		long time = 0;
		// Epoch milliseconds of midnight GMT+8, e.g. "2015年11月14日" is 2015-11-13 16:00 UTC;
		// failure returns 0, the same value as the epoch itself.
		SimpleDateFormat format = new SimpleDateFormat(TIME_FORMAT6);
		format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		try {
			Date date = format.parse(str);

			time = date.getTime();
		} catch (ParseException e) {

		}
		return time;
	}



    public static long getLong_1(String str){
        long time = 0;
        // Reads the ISO text as UTC; 0 on failure.
        SimpleDateFormat format = new SimpleDateFormat(TIME_FORMAT);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        try {
            Date date = format.parse(str);

            time = date.getTime();
        } catch (ParseException e) {

        }
        return time;
    }

    public static long getLong_1_8(String str){
		long time = 0;
		// Same text read as GMT+8, so the result is 28800000 ms (eight hours) less than getLong_1
		// for the same string; 0 on failure.
		SimpleDateFormat format = new SimpleDateFormat(TIME_FORMAT);
		format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        try {
            Date date = format.parse(str);

            time = date.getTime();
        } catch (ParseException e) {

        }
        return time;
    }

	public static long getLong_8_8(String str){
		long time = 0;
		// Reads "yyyy-MM-dd HH:mm" as GMT+8 wall time; 0 on failure.
		SimpleDateFormat format = new SimpleDateFormat(TIME_FORMAT8);
		format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		try {
			Date date = format.parse(str);

			time = date.getTime();
		} catch (ParseException e) {

		}
		return time;
	}

	public static String getStr_14_8(Long time) {
		// A null time throws NullPointerException on unboxing, which is not caught; 0 gives
		// "1970/01/01/08:00:00".
		SimpleDateFormat formatter = new SimpleDateFormat(TIME_FORMAT14);
		formatter.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		String timeStr = formatter.format(new Date(time));
		return timeStr;
	}
	

    public static String getStr_8_8(Long time) {
		// 0 gives "1970-01-01 08:00".
		SimpleDateFormat formatter = new SimpleDateFormat(TIME_FORMAT8);
		formatter.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		String timeStr = formatter.format(new Date(time));
		return timeStr;
	}

	public static String getStr_6_8(Long time) {
		// 0 gives "1970年01月01日".
		SimpleDateFormat formatter = new SimpleDateFormat(TIME_FORMAT6);
		formatter.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		String timeStr = formatter.format(new Date(time));
		return timeStr;
	}

	public static String getStr_13_8(Long time) {
		// 0 gives "08时00分".
		SimpleDateFormat formatter = new SimpleDateFormat(TIME_FORMAT13);
		formatter.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		String timeStr = formatter.format(new Date(time));
		return timeStr;
	}    


	public static String getStr_13( Long time) {
		// In GMT a millisecond duration under one day prints as clock time, 3723000 gives
		// "01:02:03"; 24 hours or more wrap back to 00.
		SimpleDateFormat formatter = new SimpleDateFormat(TIME_FORMAT10);
		formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
		String timeStr = formatter.format(new Date(time));
		return timeStr;
	}

	public static Long getZero( Long time) {

		// 24 * 60 * 60 * 1000 is one day in ms; subtracting the remainder lands on UTC midnight,
		// so 90000000 gives 86400000; Java's % keeps the sign, so -3600000 gives 0, the following
		// midnight.
		return time - time % (24 * 60 * 60 * 1000);
	}

	public static Long getLongRemain( Long time) {

		// Milliseconds since UTC midnight: 90000000 gives 3600000; negative input gives a negative
		// remainder.
		return  time % (24 * 60 * 60 * 1000);
	}

	public static Long getLongOfString( String str){
		// "8:30" gives 8 * 3600000 + 30 * 60000 = 30600000; text without ':' throws
		// ArrayIndexOutOfBoundsException, non-numeric parts throw NumberFormatException, and parts
		// after the second are ignored.
		String[] temp = str.split(":");


		Long _1hour = 3600l* 1000l;
		Long _1min = 60l *1000l;

		return Long.parseLong(temp[0])*_1hour + Long.parseLong(temp[1])*_1min;
	}

	public static String getStringOfLong(Long t){
		// s holds the whole minutes within the hour and seconds are discarded, so 9059000 gives
		// "2:30".
		Long s = (t % (60*60*1000)/(60000));
		// Minutes are padded to two digits. For example, 9000000 ms gives "2:30" and 7200000 gives
		// "2:00". Hours are not reduced modulo 24.
		return (t / (60*60*1000))+":"+(s < 10?"0"+s:s);//加上00
	}

	public static String get30AfterNow(Long now){
		// Only the UTC time of day counts and hours are unpadded: an exact hour stays ("8:00"), up
		// to and including 30 minutes goes to ":30" (8:00:00.001 and 8:30:00 both give "8:30"),
		// beyond that goes to the next hour (8:31 gives "9:00", 23:45 gives "24:00").
		now%=(24 * 60 * 60 * 1000);
		Long old = now / (60*60*1000);
		Long l = now % (60*60*1000);

		if (l==0){
			return old+":00";
		}else if (l>30*60*1000){
			Long n = 1l+old;
			return (n)+":00";
		}else
			return old+":30";

	}

	public static String get30BeforeNow(Long now){
		// Rounds the UTC time of day down to a half hour, but exactly 30 minutes falls to the
		// hour: 8:30:00 gives "8:00", 8:31 gives "8:30".
		now%=(24 * 60 * 60 * 1000);
		Long old = now / (60*60*1000);


		Long l = now % (60*60*1000);

		if (l>30*60*1000){
			return (old)+":30";
		}else
			return old+":00";

	}

    public static long getDayBetweenStampAndNow(String timestamp){

        Date date = null;
        SimpleDateFormat format = new SimpleDateFormat(TIME_FORMAT);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
		long q = 0;
        try {
            long l = System.currentTimeMillis();
            date = format.parse(timestamp);

			// Whole days from now to the timestamp, rounded up in float arithmetic: 36 hours ahead
			// gives 2, 12 hours ago gives ceil(-0.5) = 0, 36 hours ago gives -1; parse failure
			// returns 0.
			q = (int) Math.ceil(((float)(date.getTime()-l)/1000)/3600/24);


        } catch (ParseException e) {
        }
        return q;
	}

	/**
	 * 每隔size位 加上空格
	 *
	 * @param str
	 *            字符串
	 * @param size
	 *            间隔大小
	 */
	public static String formatStrBySpace(String str, int size) {
		// Null or empty input, or a size of zero or less, returns "".
		if(TextUtils.isEmpty(str) || size <= 0){
			return "";
		}

		// 首先 清除空格
		str = str.trim();
		// Spaces inside the string are removed too, so existing grouping is discarded before
		// regrouping; tabs are kept.
		str = str.replace(" ", "");

		StringBuilder sb = new StringBuilder("");

		// 总长度
		int len = str.length();
		// A string no longer than size is returned with no separator.
		if(len <= size){
			return str;
		}

		int start = 0;
		int end = size;
		// The loop stops once end reaches len, leaving the last group to the final append, so no
		// trailing space appears: "1234567890" with size 4 gives "1234 5678 90", and "12345678"
		// gives "1234 5678".
		do {

			sb.append(str.substring(start, end));
			// 空一格
			sb.append(" ");
			start = end;
			end += size;
		} while (len > end);

		sb.append(str.substring(start, len));

		return sb.toString();
	}

}
