/*
 * Pulls fields out of hex-string replies by fixed character offsets, with two characters per byte,
 * so character offset 96 is byte 48. Multi-byte fields go through Other.Hexbackrow before hex
 * parsing. getStatus reads characters 68–71 and casts to short, so "FFFF" gives -1, while
 * getResultRM reads characters 76–79 and returns the value unsigned.
 */
package com.norvidor.commonapp.udp;

public class ParseDataUnit {

    /**
     * 获取服务器温度
     * */
    private static String parseTem(int wd, int temp) {
        byte asd = (byte) wd;
        int status_int = 0;
        status_int = asd & 0x7f;
        String tem_s = "";
        // A low 7 bits of 0x7f yields an empty string, so wd 0x7F or 0xFF gives "". Otherwise, for
        // example, wd 25 and temp 5 give "25.5°C".
        if (status_int == 0x7f) {
            tem_s = "";
        } else {
            tem_s = String.format("%d.%d°C", asd, temp);
        }
        return tem_s;
    }


    /**
     * @param rec 服务器数据
     * @return SettingTime
     * @Title: paserSerTime
     * @Description: 解析服务器时间
     */
    public static SettingTime paserSerTime(String rec) {
        SettingTime st = null;
        try {

            // st is created before any parsing, so a short string or bad hex digit is swallowed
            // and a partly filled SettingTime is returned rather than null.
            st = new SettingTime();

            //1.从第96个字符开始截取
            String urldecoder_s = rec.substring(96);//
            //2.年(低字节在前)
            String str_year_s = urldecoder_s.substring(0, 4);
            str_year_s = Other.Hexbackrow(str_year_s);
            int year = Integer.parseInt(str_year_s, 16);
            st.setYear(year);
            //3.秒
            String str_0 = urldecoder_s.substring(4, 6);
            // Each later field is one byte: for example, "0A" at characters 8–9 sets hour 10.
            int second = Integer.parseInt(str_0, 16);
            st.setSecond(second);
            //4.分
            String str_1 = urldecoder_s.substring(6, 8);
            int fen = Integer.parseInt(str_1, 16);
            st.setMinute(fen);
            //5.设置小时
            String str_2 = urldecoder_s.substring(8, 10);
            int xiaoshi = Integer.parseInt(str_2, 16);
            st.setHour(xiaoshi);
            //6.设置星期
            String str_3 = urldecoder_s.substring(10, 12);
            int week = Integer.parseInt(str_3, 16);
            st.setWeekday(week);
            //7.设置日
            String str_4 = urldecoder_s.substring(12, 14);
            int day = Integer.parseInt(str_4, 16);
            st.setDay(day);
            //8.设置月
            String str_5 = urldecoder_s.substring(14, 16);
            int month = Integer.parseInt(str_5, 16);
            st.setMonth(month);
        }catch(Exception e) {

        }

        //9.返回实例

        return st;
    }


    /**
     * @param timerStr
     * @return
     * @Title: gettimerStr
     * @Description: 提取定时数据
     */
    public static String[] gettimerStr(String timerStr) {
        // Ten slots are allocated but only 0–8 are filled, so re[9] stays null. timerStr needs at
        // least 136 characters: eight 16-character chunks starting at position 8, or substring
        // throws.
        String[] re = new String[10];
        String off_on = timerStr.substring(1, 2);
        re[0] = off_on;
        String sub = timerStr.substring(8, timerStr.length());//网络包内含的
        re[1] = sub.substring(0, 16);
        re[2] = sub.substring(16, 32);
        re[3] = sub.substring(32, 48);
        re[4] = sub.substring(48, 64);
        re[5] = sub.substring(64, 80);
        re[6] = sub.substring(80, 96);
        re[7] = sub.substring(96, 112);
        re[8] = sub.substring(112, 128);

        return re;
    }

    //解析头
    //获取状态
    public static int getStatus(String rs) {
        //1.截取设备状态开关字符串
        String status_s = rs.substring(68, 72);
        //2.低地址在前高地址在后
        int status_int = Integer.parseInt(Other.Hexbackrow(status_s), 16);
        //3.有符号转换
        return (short) status_int;
    }

    //老模块结果解析
    public static int getResultRM(String rs) {
        //1.截取结果字符串
        String status_s = rs.substring(76, 80);
        //2.低地址在前高地址在后
        int status_int = Integer.parseInt(Other.Hexbackrow(status_s), 16);
        //3.无符号直接返回
        return status_int;
    }

    /**
     * @param rs 返回数据
     * @return mac设备号
     */
    public static String getMacByResult(String rs) {
        // Characters 84–95 are the 6-byte MAC, passed through Hexbackrow before it is returned.
        return Other.Hexbackrow(rs.substring(84, 96));
    }

}
