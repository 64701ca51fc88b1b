/*
 * Derives an eight-digit temporary password from a ten-digit manager key, a lock serial number and
 * an hour count, working only on decimal digits with all arithmetic modulo 10. GetTime_HourStamp
 * turns the device clock into that hour count. Generate_TempPSW fills the static keyStream from
 * the key and serial digits, then runs substitution, row swaps, column mixing and key addition
 * over a 4x2 digit state. Every call rewrites keyStream, so all callers share that buffer.
 */
package com.example.aesten.library;

import java.util.Calendar;

//密码的算法

public class AesTenUtil {

    /**
     * Values indexed into this table must already be in 0..9, or the lookup throws.
     */
    private static final byte[] substitutionTable = {6, 8, 4, 9, 7, 2, 1, 0, 3, 5};
    /**
     * Each row gives the weights that one output digit applies to the four digits of a state
     * column.
     */
    private static final byte[][] mixMatrix = new byte[][]{
            {5, 3, 2, 1},
            {1, 5, 3, 2},
            {2, 1, 5, 3},
            {3, 2, 1, 5}
    };


    /**
     * Types 0 and 1 get a checksum digit in plaintext[3], and type 4 also adds a further hour
     * digit to plaintext[0].
     */
    public static final byte TYPE_TEMP_PSW_One = 0;
    public static final byte TYPE_TEMP_PSW_Forevere = 1;
    public static final byte TYPE_TEMP_PSW_LimitHour = 2;
    public static final byte TYPE_TEMP_PSW_LimitDay = 3;
    public static final byte TYPE_TEMP_PSW_Cycle = 4;//按周期生成密码
    private static byte[] keyStream = new byte[88];

    /**
     * Substitutes each of the 8 state digits in place.
     */
    private static void substituteBytes(byte[][] state) {//按替换表逐个替换
        for (byte i = 0; i < 4; i++) {
            for (byte j = 0; j < 2; j++) {
                state[i][j] = substitutionTable[state[i][j]];
            }
        }
    }

    private static void shiftRows(byte[][] state) {//交换第1行和第3行的两个元素
        byte temp = state[1][0];
        state[1][0] = state[1][1];
        state[1][1] = temp;

        temp = state[3][0];
        state[3][0] = state[3][1];
        state[3][1] = temp;
    }

    //状态与密钥流中的密码混合
    private static void addRoundKey(byte[][] state, byte r) {
        // Round r reads keyStream[8r] to [8r+7], one digit per cell in row-major order; r up to 5
        // keeps k at most 47, inside byte range.
        byte k = (byte) (r * 8);

        for (byte i = 0; i < 4; i++) {
            for (byte j = 0; j < 2; j++, k++) {
                // Both operands are digits, so the sum is at most 18 and % 10 returns a digit.
                state[i][j] = (byte) ((state[i][j] + keyStream[k]) % 10);
            }
        }
    }

    public static long GetTime_HourStamp() {
        byte year;
        byte month;
        byte day, hour;
        long total_Hour = 0;
        final int start_year = 0;        //年开始，2000年开始，随便定义位0
        // These arrays hold the days before each month in common and leap years, indexed by month
        // minus 1.
        int month0_end_date[] = new int[]{0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};
        int month1_end_date[] = new int[]{0, 31, 60, 91, 121, 152, 182, 213, 244, 274, 305, 335};

        Calendar c = Calendar.getInstance();
        // Only the last two year digits are kept, so the count restarts each century.
        year = (byte) (c.get(Calendar.YEAR) % 100);
        month = (byte) (c.get(Calendar.MONTH) + 1);
        day = (byte) c.get(Calendar.DAY_OF_MONTH);
        hour = (byte) c.get(Calendar.HOUR_OF_DAY);

        // Counts the leap years among 1 to year−1, e.g. 5 for year 24; year 0 gives (−1)/4 = 0
        // because Java division truncates toward zero.
        byte leap_year = (byte) ((year - 1) / 4);    //从0开始算起，比如2014年

        int day_of_year;
        if (year % 4 == 0) day_of_year = month1_end_date[month - 1] + day - 1;
        else day_of_year = month0_end_date[month - 1] + day - 1;

        // Example: year 24, month 3, day 1, hour 10 gives day_of_year 60 and (24*365 + 5 + 60) *
        // 24 + 10 = 211810.
        total_Hour = ((year + start_year) * 365 + leap_year + day_of_year) * 24L + hour;
        return total_Hour;
    }


    //--------------------------供外部使用，形成临时密码--------------------------------------------
    //manager_key 管理密码
    //SN 锁的SN
    //type 对于volatile password type;
    //Hour_Stamp 小时戳

    public static void Generate_TempPSW(
            byte manager_key[],
            byte type,
            long SN,
            long Hour_Stamp,
            byte[] volatile_psw) {
        byte padding_plaintext[] = new byte[16];    //manager_key 10byte + SN 6byte 为扩展补充密钥
        byte plaintext[] = new byte[8];

        // manager_key needs at least 10 bytes, each in 0..9, since they later index
        // substitutionTable.
        System.arraycopy(manager_key, 0, padding_plaintext, 0, 10);//padding_plaintext [0]~padding_plaintext [9]复制manager_key
        int i;
        // Example: SN 123456789 stores digits 9,8,7,6,5,4.
        for (i = 0; i < 6; i++, SN /= 10) {//10~15,复制SN的低6位
            padding_plaintext[10 + i] = (byte) (SN % 10);
        }

        plaintext[0] = type;

        // Example: 211810 stores 0,1,8 and leaves Hour_Stamp at 211.
        for (i = 0; i < 3; i++, Hour_Stamp /= 10) { //1~3  Hour_Stamp 3byte
            plaintext[1 + i] = (byte) (Hour_Stamp % 10);
        }

        // With type 0 and digits 0,1 this becomes (0+0+1)%10 = 1.
        if (type < TYPE_TEMP_PSW_LimitHour)
            plaintext[3] = (byte) ((plaintext[0] + plaintext[1] + plaintext[2]) % 10);//类型与小时戳低两位之和取余

        // Hour_Stamp has already lost three digits, so this adds its fourth-lowest digit: 211
        // gives 4+1 = 5. A sum above 9 is reduced by the first addRoundKey.
        if (type == TYPE_TEMP_PSW_Cycle)//周期密码：将小时戳的下一位加到 plaintext[0]
            plaintext[0] = (byte) (plaintext[0] + Hour_Stamp % 10);

        // Copies the four lowest SN digits, e.g. 9,8,7,6.
        System.arraycopy(padding_plaintext, 10, plaintext, 4, 4);
        byte[][] state = new byte[4][2];
        for (i = 0; i < 16; i++) {
            keyStream[i] = padding_plaintext[i];//padding_plaintext  0~15拷贝到keyStream 0~15
        }

        // Example: keyStream[16] = (keyStream[15] + substitutionTable[keyStream[0]] + 16) % 10.
        for (; i < 88; i++) {//扩展16->88
            keyStream[i] = (byte) ((keyStream[i - 1] + substitutionTable[keyStream[i - 16]] + i) % 10);
        }

        byte n = 0;

        // Loads the state column by column, so state[i][j] = plaintext[4j+i].
        for (byte j = 0; j < 2; j++) {
            for (i = 0; i < 4; i++, n++) state[i][j] = plaintext[n];
        }

        // Round keys 0 to 5 are used: one before the rounds, four full rounds, and a final round
        // without column mixing.
        addRoundKey(state, (byte) 0);
        for (byte r = 1; r < 5; r++) {

            substituteBytes(state);//查表替换

            shiftRows(state);//数据与数据混合

            // Each new digit reads all four old digits of its column, so mixing in place would
            // feed already-changed values into later rows.
            byte[][] temp = new byte[4][2];
            for (i = 0; i < 4; i++) {
                for (n = 0; n < 2; n++) {
                    temp[i][n] = state[i][n];
                }
            }

            for (n = 0; n < 2; n++) {
                for (i = 0; i < 4; i++) {
                    state[i][n] = (byte) ((mixMatrix[i][0] * temp[0][n] + mixMatrix[i][1] * temp[1][n] + mixMatrix[i][2] * temp[2][n] + mixMatrix[i][3] * temp[3][n]) % 10);
                }
            }

            addRoundKey(state, r);//数据与密钥混合
        }

        substituteBytes(state);
        shiftRows(state);
        addRoundKey(state, (byte) 5);
        n = 0;
        // Reads the state back in the same column order used to load it.
        for (byte j = 0; j < 2; j++) {
            for (i = 0; i < 4; i++, n++) {
                plaintext[n] = state[i][j];
            }
        }

        // volatile_psw needs room for 8 digits.
        System.arraycopy(plaintext, 0, volatile_psw, 0, 8);
    }
}
