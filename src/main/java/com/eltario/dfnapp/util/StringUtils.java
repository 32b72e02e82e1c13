/*
 * Groups static helpers that format and parse dates, check and convert strings, read JSON text
 * from app assets and turn Han characters into pinyin initials. The date helpers share six
 * ThreadLocal fields, so each call uses the calling thread's own SimpleDateFormat. Many helpers
 * swallow failures and return null, 0 or a fallback instead of throwing, so callers must check
 * results. isGreenInfoOutdated joins the pieces: it reads a stored day string from AppConfig,
 * parses it with parseDate and compares it with the current time.
 */
package com.eltario.dfnapp.util;

import android.content.Context;
import android.text.TextUtils;

import com.lorrirex.common.log.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.Character.UnicodeBlock;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.regex.Pattern;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * String工具类
 */
public final class StringUtils {

    /**
     * One holder per pattern, because SimpleDateFormat keeps mutable parse state and must not be
     * shared across threads; each holder builds its instance on a thread's first get(), and the
     * casts at the use sites rely on that type.
     */
    private static final ThreadLocal slashDateTimeFormat = new SlashDateTimeFormat();
    private static final ThreadLocal slashDateFormat = new SlashDateFormat();
    private static final ThreadLocal dashDateTimeFormat = new DashDateTimeFormat();
    private static final ThreadLocal dashDateFormat = new DashDateFormat();
    private static final ThreadLocal monthDayFormat = new MonthDayFormat();
    private static final ThreadLocal dashMinuteFormat = new DashMinuteFormat();

    /**
     * 判断两个时间相差的天数
     *
     * @param newDate newDate
     * @param oldDate oldDate
     * @return 天数差
     */
    public static int daysBetween(Date newDate, Date oldDate) {
        // Divides the millisecond gap by 86,400,000 and truncates toward zero, so 36 hours gives 1
        // and minus 36 hours gives -1.
        long between_days = (newDate.getTime() - oldDate.getTime()) / (1000 * 3600 * 24);
        return (int) between_days;
    }

    /**
     * 获取今天日期
     *
     * @return 今日日期 yyyy-MM-dd
     */
    public static String getToday() {
        String today = null;
        try {
            // Formats the current instant in the default time zone; any exception leaves the
            // result null.
            final SimpleDateFormat df = (SimpleDateFormat) dashDateFormat.get();
            today = df.format(new Date());
        } catch (Exception e) {
        }
        return today;
    }

    /**
     * 拼接日期 yyyy/M/d
     *
     * @param year  year
     * @param month month
     * @param day   day
     * @return yyyy/M/d，年为0时返回空字符串
     */
    public static String formatDateParts(int year, int month, int day) {
        String tmp = "";
        // A zero year yields the empty string; month and day are not zero-padded, so month 3 and
        // day 5 appear as 3 and 5.
        if (year != 0) {
            tmp = year + "/" + month + "/" + day;
        }
        return !"".equals(tmp)
                ? String.format(tmp, slashDateTimeFormat) : "";
    }

    /**
     * 从asset路径下读取文件
     *
     * @param activity activity
     * @param fileName fileName
     * @return json 转化的string
     */
    public static String readAssetJson(Context activity, String fileName) {
        String result = null;
        // A null name skips all I/O and returns null; otherwise the name is looked up under the
        // json folder of the app's assets.
        if (fileName != null) {
            final String filePath = "json/" + fileName;// 文件存放路径
            InputStream stream = null;
            try {
                stream = activity.getAssets().open(filePath);
                result = readStream(stream);
            } catch (IOException e) {
            } finally {
                // Closes again here because readStream returns without closing when readLine
                // throws, so the stream is released on every path after a successful open.
                try {
                    if (stream != null) {
                        stream.close();
                    }
                } catch (IOException e) {
                }
            }
        }
        return result;
    }

    /**
     * Decodes as UTF-8 and joins lines with their breaks removed, so lines 'a' and 'b' come back
     * as 'ab'; any I/O error returns null, not partial text.
     */
    private static String readStream(InputStream is) {
        String result = null;
        try {
            result = "";
            final BufferedReader reader = new BufferedReader(new InputStreamReader(
                    is, "UTF-8"));
            String line = "";
            while ((line = reader.readLine()) != null) {
                result += line;
            }
            reader.close();
            is.close();
        } catch (UnsupportedEncodingException e) {
            result = null;
        } catch (IOException e) {
            result = null;
        }
        return result;
    }

    /**
     * 对象非空操作
     *
     * @param obj o
     * @return toString
     */
    public static String trimToNull(Object obj) {
        // The emptiness test runs before trimming, so null and "" give null, but "  " gives an
        // empty string and " x " gives "x".
        return obj == null || "".equals(obj.toString()) ? null : obj.toString()
                .trim();
    }

    /**
     * 格式化日期 yyyy/MM/dd HH:mm:ss
     *
     * @param date 日期
     * @return 日期 yyyy/MM/dd HH:mm:ss
     */
    public static String formatDateTime(Date date) {
        String result = null;
        try {
            final SimpleDateFormat df = (SimpleDateFormat) slashDateTimeFormat
                    .get();
            // A null date makes format throw; that and any other error is caught and returned as
            // null.
            result = df.format(date);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * 排序list里的数据内容，并限制在最多20个内
     *
     * @param unsortedWeekdayCrashInfos list
     * @return 新排序的list
     */
    public static final ArrayList sortAndLimitTopTwenty(
            ArrayList unsortedWeekdayCrashInfos) {
        final ArrayList info = new ArrayList();
        // Sorts the caller's list in place by natural order, so elements must be mutually
        // Comparable and the caller sees the new order.
        Collections.sort(unsortedWeekdayCrashInfos);
        // With 25 items a fresh list of the first 20 is returned; with 20 or fewer the same list
        // object comes back.
        if (unsortedWeekdayCrashInfos.size() > 20) {
            for (int i = 0; i < 20; ++i) {
                info.add(unsortedWeekdayCrashInfos.get(i));
            }
            unsortedWeekdayCrashInfos = info;
        }
        return unsortedWeekdayCrashInfos;
    }

    /**
     * 读取上次查询时间，判断查询内容是否过期
     *
     * @param activity activity
     * @param flagNum  标志
     * @return false , true
     */
    public static boolean isGreenInfoOutdated(final Context activity,
                                              int flagNum) {
        Date nowDate = new Date();
        AppConfig config = AppConfig.getInstance(activity);

        // Flags 0 to 5 each pick one stored day string; any other flag skips the switch and
        // returns false. The value parses to midnight of that day in the default time zone, so
        // content counts as outdated once that midnight has passed.
        try {
            switch (flagNum) {
                case 0:
                    return nowDate.after(parseDate(config.getValue("GETGREENINFO_CURRENT_DATE_MAIN")));
                case 1:
                    return nowDate.after(parseDate(config.getValue("GETGREENINFO_CURRENT_DATE_PIE")));
                case 2:
                    return nowDate.after(parseDate(config.getValue("GETGREENINFO_CURRENT_DATE_LIST")));
                case 3:
                    return nowDate.after(parseDate(config.getValue("GETGREENINFO_CURRENT_DATE_TREND")));
                case 4:
                    return nowDate.after(parseDate(config.getValue("GETGREENINFO_CURRENT_DATE_PIESUGGREST")));
                case 5:
                    return nowDate.after(parseDate(config.getValue("GETGREENINFO_CURRENT_DATE_TRENDSUGGREST")));
            }
        } catch (NullPointerException npe) {
            // A value that fails to parse makes parseDate return null and after(null) throw, so an
            // unreadable timestamp counts as outdated.
            Logger.e("StringUtils", npe);
            return true;
        } catch (Exception ex) {
            // Any other failure is logged and falls through to false, treating the content as
            // current.
            Logger.e("StringUtils", ex);
        }
        return false;
    }

    /**
     * 判断时间是否是不是将来 yyyy-MM-dd
     *
     * @param date yyyy-MM-dd
     * @return false true
     */
    public static boolean isNotFuture(final String date) {
        Date now = new Date();
        boolean result = true;
        try {
            // Parses to midnight of that day, so today's date is before now and counts as not
            // future; only a later day gives false. Unparsable or null input keeps the default
            // true.
            final Date d = ((SimpleDateFormat) dashDateFormat.get()).parse(date);
            if (d.before(now) || d.equals(now)) { //时间相同也认为不是将来
                result = true;
            } else {
                result = false;
            }
        } catch (final Exception e) {
        }
        return result;
    }

    /**
     * @param lhs lhs
     * @param rhs rhs
     * @return boolean
     */
    public static boolean isSame(String lhs, String rhs) {
        // lhs must not be null; a null rhs gives false.
        return lhs.equals(rhs);
    }

    /**
     * @param str str
     * @return int
     */
    public static int toInt(final Object str) {
        // Goes through toString, so Integer 7 and "7" both give 7; null, "7.5", " 7 " and values
        // beyond int range give 0.
        return str == null ? 0 : parseIntSafe(str.toString());
    }

    // 用target的首字母替换src的首字母，大小写跟随src
    public static String matchFirstCharCase(String src, String target) {
        // When target is non-empty, src must be non-null and non-empty since its first char is
        // read. Src 'apple' with target 'Banana' gives 'bpple'; 'Apple' with 'banana' gives
        // 'Bpple'; an empty or null target returns src unchanged.
        String ret = src;
        if (target != null && !target.equals("")) {
            String first = "";
            if (Character.isUpperCase(ret.charAt(0))) {
                // 大写
                first = String.valueOf(Character.toUpperCase(target
                        .charAt(0)));
            } else {
                // 小写
                first = String.valueOf(Character.toLowerCase(target
                        .charAt(0)));
            }

            if (!src.startsWith(first)) {
                ret = first + src.substring(1, src.length());
            }
        }
        return ret;
    }

    /**
     * 格式化日期 yyyy-MM-dd
     *
     * @param date 日期
     * @return 日期 yyyy-MM-dd
     */
    public static String formatDate(Date date) {
        String result = null;
        try {
            SimpleDateFormat df = (SimpleDateFormat) dashDateFormat.get();
            result = df.format(date);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * 是否为空或只含空白字符
     *
     * @param string string
     * @return true, false
     */
    public static boolean isBlank(String string) {
        // Null and empty are blank; only space, tab, CR and LF count as blank characters, so any
        // other whitespace makes the string non-blank.
        if ("".equals(string) || string == null) {
            return true;
        }
        for (int i = 0; i < string.length(); i++) {
            char ch = string.charAt(i);
            if (ch != ' ' && ch != '\t' && ch != '\r' && ch != '\n') {
                return false;
            }
        }
        return true;
    }

    /**
     * @param companyCode companyCode
     * @return 保险公司
     */
    public static String getInsuranceCompanyName(final Object companyCode) {
        // Goes through toInt, so null or non-numeric codes become 0 and, like numbers outside 1 to
        // 20, get the default label.
        switch (StringUtils.toInt(companyCode)) {

            case 1:
                return "平安";
            case 2:
                return "人保";
            case 3:
                return "天安";
            case 4:
                return "太平洋";
            case 5:
                return "中华联合";
            case 6:
                return "华安";
            case 7:
                return "华泰";
            case 8:
                return "永安";
            case 9:
                return "永诚";
            case 10:
                return "安邦";
            case 11:
                return "都邦";
            case 12:
                return "大地";
            case 13:
                return "大众";
            case 14:
                return "阳光";
            case 15:
                return "渤海";
            case 16:
                return "天平";
            case 17:
                return "安诚";
            case 18:
                return "人寿财险";
            case 19:
                return "太平";
            case 20:
                return "中银";
            default:
                return "其他";
        }
    }

    /**
     * @param chins 汉子
     * @return 拼音连写
     */
    public static String toPinyinInitials(String chins) {
        //创建一个汉字数组（其中的每个汉字都是一个Character）
        char[] chs;
        chs = chins.toCharArray();

        //创建一个拼音数组（存放获得到的拼音数据）
        String[] pinyinArray_tmp;

        //创建拼音输出格式
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

        String allpinyin = "";
        try {
            // Each input char adds exactly one output char: codes up to 128 are copied, chars from
            // 0x4E00 to 0x9FA5 give the first letter of their first listed reading, and anything
            // else or a char with no reading gives '?'. chins must be non-null.
            for (int i = 0; i < chs.length; i++) {
                //如果该字符为非ASCII码，说明是一个中文字符
                if (chs[i] > 128) {
                    //如果该字符在表示汉字类别码范围内
                    if (chs[i] >= 0x4E00 && chs[i] <= 0x9FA5) {
                        //获得该汉字的拼音数组
                        pinyinArray_tmp = PinyinHelper
                                .toHanyuPinyinStringArray(chs[i], format);
                        //将拼音数组中的第一个拼音转换成一个字符（如此只保留多音字中一个的声母
                        if (pinyinArray_tmp != null && pinyinArray_tmp.length > 0) {
                            allpinyin += pinyinArray_tmp[0].charAt(0);
                        } else {
                            allpinyin += "?";
                        }
                    } else {
                        allpinyin += "?";
                    }
                } else {
                    allpinyin += chs[i];
                }
            }
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            // A rejected output format abandons the whole string and returns null.
            e.printStackTrace();
            return null;
        }
        return allpinyin;
    }

    /**
     * 格式化日期 MM/dd
     *
     * @param monthDay 日期
     * @return 日期 MM/dd
     */
    public static String formatMonthDay(Date monthDay) {
        String result = null;
        try {
            SimpleDateFormat df = (SimpleDateFormat) monthDayFormat.get();
            result = df.format(monthDay);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * 格式化日期 yyyy-MM-dd HH:mm
     * @param date 日期
     * @return 日期 yyyy-MM-dd HH:mm
     */
    public static String formatDateMinute(Date date) {
        String result = null;
        try {
            SimpleDateFormat df = (SimpleDateFormat) dashMinuteFormat
                    .get();
            result = df.format(date);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * @param email email 地址
     * @return true, false
     */
    public static boolean isValidEmail(final String email) {
        String reg = "^[\\w-]+(\\.[\\w-]+)*@[\\w-]+(\\.[\\w-]+)+$";
        Pattern pattern = Pattern.compile(reg);
        return pattern.matcher(email).matches();
    }

    /**
     * @param phone 电话
     * @return true, false
     */
    public static boolean isValidPhone(final String phone) {
        // Whole-string match of any number of '86' pairs, any number of zeros, then 1 and ten more
        // digits; a leading '+' or spaces make it fail. phone must be non-null.
        String reg = "(86)*0*1\\d{10}";
        Pattern pattern = Pattern.compile(reg);
        return pattern.matcher(phone).matches();
    }

    /**
     * Parse string to Date pattern yyyy-MM-dd HH:mm:ss
     *
     * @param date 日期
     * @return Date
     */
    public static Date parseDateTime(final String date) {
        Date result = null;
        try {
            final SimpleDateFormat df = (SimpleDateFormat) dashDateTimeFormat
                    .get();
            // Only ParseException becomes null; parse reads from the start of the text, and the
            // default lenient mode rolls out-of-range fields over.
            result = df.parse(date);
        } catch (ParseException e) {
        }
        return result;
    }

    /**
     * Parse string to Date pattern yyyy-MM-dd
     *
     * @param date 日期
     * @return Date
     */
    public static Date parseDate(final String date) {
        Date result = null;
        try {
            final SimpleDateFormat df = (SimpleDateFormat) dashDateFormat
                    .get();
            // Trailing text after the day is not read, so a string with a time after the day
            // parses to that day's midnight; parse errors give null.
            result = df.parse(date);
        } catch (ParseException e) {
        }
        return result;
    }

    /**
     * Parse string to Date pattern yyyy-MM-dd HH:mm
     *
     * @param date 日期
     * @return Date
     */
    public static Date parseDateMinute(final String date) {
        Date result = null;
        try {
            final SimpleDateFormat df = (SimpleDateFormat) dashMinuteFormat
                    .get();
            result = df.parse(date);
        } catch (ParseException e) {
        }
        return result;
    }

    /**
     * 把 yyyy/MM/dd HH:mm:ss 转化成 yyyy/MM/dd
     *
     * @param orggDate 日期 yyyy/MM/dd HH:mm:ss
     * @return 日期 yyyy/MM/dd
     */
    public static String convertDateTimeToDate(String orggDate) {
        String result = null;
        try {
            // Parses the slash timestamp and reformats only the day; input without the time part
            // fails to parse and, like any error, gives null.
            final Date date = ((SimpleDateFormat) slashDateTimeFormat.get())
                    .parse(orggDate);
            final SimpleDateFormat df = (SimpleDateFormat) slashDateFormat
                    .get();
            result = df.format(date);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * 把yyyy-M-d 转化成 yyyy-MM-dd
     *
     * @param orgDate 日期 yyyy-M-d
     * @return 日期 yyyy-MM-dd
     */
    public static String normalizeDate(String orgDate) {
        String result = null;
        try {
            // Numeric fields accept one or two digits when parsing and are zero-padded when
            // formatting, so month 3 and day 5 come back as 03 and 05.
            final Date date = ((SimpleDateFormat) dashDateFormat.get())
                    .parse(orgDate);
            final SimpleDateFormat df = (SimpleDateFormat) dashDateFormat
                    .get();
            result = df.format(date);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * 把 yyyy/MM/dd 转化成 MM/dd
     *
     * @param orgDate 日期 yyyy/MM/dd
     * @return 日期 MM/dd
     */
    public static String convertDateToMonthDay(String orgDate) {
        String result = null;
        try {
            // Keeps only month and day, padded to two digits; parse errors give null.
            final Date date = ((SimpleDateFormat) slashDateFormat.get())
                    .parse(orgDate);
            final SimpleDateFormat df = (SimpleDateFormat) monthDayFormat
                    .get();
            result = df.format(date);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * @param strName str
     * @return true, false
     */
    public static boolean containsChinese(final String strName) {
        boolean result = false;
        // strName must be non-null. Stops at the first char in any listed block, which includes
        // punctuation and fullwidth forms, so a fullwidth comma alone gives true.
        final char[] ch = strName.toCharArray();
        for (int i = 0; i < ch.length; i++) {
            char c = ch[i];
            final UnicodeBlock ub = UnicodeBlock.of(c);
            if (ub == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                    || ub == UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                    || ub == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                    || ub == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B
                    || ub == UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                    || ub == UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS
                    || ub == UnicodeBlock.GENERAL_PUNCTUATION) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * @param code code
     * @return true, false
     */
    public static boolean isValidCode(String code) {
        // '无' is accepted as is; otherwise code must be 7 to 10 chars, each a Han char from 0x4E00
        // to 0x9FA5, an ASCII letter or a digit. code must be non-null.
        if (code.equals("无"))
            return true;
        String reg = "[\u4E00-\u9FA5a-zA-Z0-9]{7,10}";
        Pattern pattern = Pattern.compile(reg);
        return pattern.matcher(code).matches();
    }

    private static int parseIntSafe(final String str) {
        int result = 0;
        try {
            // Any failure, including overflow such as 3000000000, leaves 0, so real zero and bad
            // input look the same.
            result = Integer.parseInt(str);
        } catch (final Exception e) {
        }
        return result;
    }

    /**
     * @param str str
     * @return 返回 Long类型
     */
    public static long parseLong(final String str) {
        long result = 0;
        try {
            // Null, non-numeric or out-of-range text gives 0.
            result = Long.parseLong(str);
        } catch (final Exception e) {
        }
        return result;
    }

    public static String orDashIfEmpty(final String otherModelName) {
        // Only null and the empty string are replaced, so a lone space is returned as is.
        return TextUtils.isEmpty(otherModelName) ? "--" : otherModelName;
    }
}
