/*
 * Rates a password against a fixed set of rules and returns the first rule it breaks, or OK. The
 * checks run in a set order: empty, length 8 to 20, a character repeated three times in a row,
 * fewer than three of four character classes, an ascending run, a keyboard run, a missing id,
 * equality with the id, and a space.
 */
package com.obvolio.tv.login;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

//비밀번호체크
public class CheckPassword {
    public static CHECK_PASSWORD checkPassword(String _password, String id) {
        if (_password == null || _password.equals("")) return CHECK_PASSWORD.EMPTY;
        if (_password.length() > 20 || _password.length() < 8) return CHECK_PASSWORD.SHORT_OR_OVERFLOW;

        try {
            Pattern numberPattern         = Pattern.compile("[0-9]");
            Pattern loweralphabetical     = Pattern.compile("[a-z]");
            Pattern upperalphabetical     = Pattern.compile("[A-Z]");
            Pattern spacialcharactors     = Pattern.compile("\\p{Punct}");
            // Matches a letter or digit followed by at least two copies of itself,
            // case-sensitively, so aaa fails but Aaa does not.
            Pattern threeAlnums           = Pattern.compile("(\\p{Alnum})\\1{2,}");

            Matcher showthreeAlpha    = threeAlnums.matcher(_password);
            if (showthreeAlpha.find()) return CHECK_PASSWORD.EQUAL_3_LETTER;

            // Counts how many of lower case, upper case, digits and ASCII punctuation appear; a
            // space counts as none of them.
            int checkType = 0;
            if (loweralphabetical.matcher(_password).find()) checkType++;//영소문자
            if (upperalphabetical.matcher(_password).find()) checkType++;//영대문자
            if (numberPattern.matcher(_password).find())     checkType++;//숫자
            if (spacialcharactors.matcher(_password).find()) checkType++;//특수문자

            if (checkType < 3) return CHECK_PASSWORD.NOT_TYPE_3;

            //연속 3자 영문/숫자 오름차순 금지
            String[] abc = new String[]{
                    "abc","bcd","cde","def","efg","fgh","ghi","hij","ijk","jkl","klm","lmn","mno","nop","opq","pqr","qrs","rst","stu","tuv","uvw","vwx","wxy","xyz",
                    "012","123","234","345","456","567","678","789","890"
            };
            CHECK_PASSWORD retVal = CHECK_PASSWORD.OK;

            for (String str : abc) {
                // Lowercasing makes runs like ABC fail too; Aaa12345! passes every earlier check
                // and then returns CONTINUOUS_3_LETTER on the run 123.
                if (_password.toLowerCase().matches(".*" + str + ".*")) {
                    return CHECK_PASSWORD.CONTINUOUS_3_LETTER;
                }
            }

            final String[] keyboards = new String[]{
                    "qwe","wer","ert","rty","tyu","yui","uio","iop",
                    "asd","sdf","dfg","fgh","ghj","hjk","jkl",
                    "zxc","xcv","cvb","vbn","bnm"
            };

            for (String str : keyboards) {
                if (_password.toLowerCase().matches(".*" + str+".*")) {
                    return CHECK_PASSWORD.CONTINUOUS_3_KEYBOARD;
                }
            }

            // A missing id yields ETC even when every other rule passed.
            if (id == null || id.equals("")) return CHECK_PASSWORD.ETC;
            if (_password.equals(id)) return CHECK_PASSWORD.EQUAL_ID;
            if (_password.contains(" ")) return CHECK_PASSWORD.SPACES;
            return retVal;

        } catch (Exception e) {
            return CHECK_PASSWORD.ETC;
        }
    }

    /**
     * Results of checkPassword; ChangePasswordView treats only OK as passing.
     */
    public enum CHECK_PASSWORD {
        OK,
        EMPTY,
        SHORT_OR_OVERFLOW,
        NOT_TYPE_3,
        CONTINUOUS_3_LETTER,//영문자 연속
        CONTINUOUS_3_KEYBOARD,//키보드 연속
        EQUAL_3_LETTER,//문자 3개 이상 동일문자 사용금지
        SPACES,
        EQUAL_ID,//ID와 비밀번호 같음
        ETC;
    }
}
