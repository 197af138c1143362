/*
 * Tests candidate passwords against separate rules that callers combine: a strength score based on
 * special characters, a letter-and-digit requirement, a ban on four-character runs and a ban on
 * four-key keyboard sequences. Every test lower-cases the input first, then classifies characters
 * by comparing one-character substrings, which orders them by UTF-16 code. All tests are static
 * except hasNoRuns, which reads maxLength from the instance. A null argument throws
 * NullPointerException.
 */
package unnamed;

import android.content.Context;

final public class PasswordPolicy
{
   private Context _this       = null;
   /**
    * hasNoRuns reads maxLength; with the default 14 it checks runs of four characters.
    */
   public int      minLength   = 8;
   public int      maxLength   = 14;

   
   public PasswordPolicy(Context context) {
      _this = context;
   }


   // 특수문자가 없으면 10, 있으면 8
   public static int getStrengthScore(String pass)
   {
      String flag = "";
      pass = pass.toLowerCase();

      int len = pass.length();

      // A character counts as special when it falls outside a-z, A-Z and 0-9; e.g. "abc123" scores
      // 10, "ab!c" scores 8, and an empty string scores 10.
      for (int i = 0; i < len; ++i)
         if (pass.substring(i, i+1).compareTo("z") <= 0 && pass.substring(i, i+1).compareTo("a") >= 0) {}   // a-z
         else if (pass.substring(i, i+1).compareTo("A") >= 0 && pass.substring(i, i+1).compareTo("Z") <= 0) {}  // A-Z
         else if (pass.substring(i, i+1).compareTo("0") >= 0 && pass.substring(i, i+1).compareTo("9") <= 0) {} // 0-9
         else
            if ( (pass.substring(i,i+1).compareTo("z") > 0  || pass.substring(i,i+1).compareTo("a") < 0 )
                  && (pass.substring(i,i+1).compareTo("A") < 0  || pass.substring(i,i+1).compareTo("Z") > 0)
                  && (pass.substring(i,i+1).compareTo("0") < 0  || pass.substring(i,i+1).compareTo("9") > 0)
                  )
               flag = "ok";  // 특수문자

      if (flag.equals("")) return 10;
      else                 return 8;
   }


   // 문자 종류 hasRequiredCharTypes()
   public static boolean hasRequiredCharTypes(String str)
   {
      boolean ok = false;
      String chk1 = "";
      String chk2 = "";
      String chk3 = "";
      str = str.toLowerCase();

      int len = str.length();

      // After lower-casing, every letter lands in the first branch; chk1 or chk2 becomes "ok" once
      // a letter or a digit is seen.
      for (int i = 0; i < len; ++i)
      {
         if (      (str.substring(i, i+1).compareTo("z") <= 0 && str.substring(i, i+1).compareTo("a") >= 0) // a-z
               || (str.substring(i, i+1).compareTo("A") >= 0 && str.substring(i, i+1).compareTo("Z") <= 0) ) // A-Z
            chk1 = "ok";  // 영문자 체크

         else if (str.substring(i, i+1).compareTo("0") >= 0 && str.substring(i, i+1).compareTo("9") <= 0)   // 0-9
            chk2 = "ok";  // 숫자 체크
         else
            if ( (str.substring(i,i+1).compareTo("z") > 0  || str.substring(i,i+1).compareTo("a") < 0 )
                  && (str.substring(i,i+1).compareTo("A") < 0  || str.substring(i,i+1).compareTo("Z") > 0)
                  && (str.substring(i,i+1).compareTo("0") < 0  || str.substring(i,i+1).compareTo("9") > 0)
                  )
               chk3 = "ok";  // 특수문자 체크
      }

      // The two constants never match, so only the else branch runs: the result is true only with
      // at least one letter and one digit, e.g. "abc123" passes while "abcdef" and "abc!" fail.
      if ("true".equals("false"))
      {
         if (!chk1.equals("") && !chk2.equals("") && !chk3.equals("")) ok = true;  else    ok = false;
      }
      else
      {
         // chk1 and chk2 hold either the "" literal or "ok", so the reference comparison tells
         // them apart.
         if (   chk1 != "" && chk2 != "" ) ok = true;  else   ok = false;
      }

      return ok;
   }


   // 중복 문자열 체크 hasNoRuns()
   public boolean hasNoRuns(String str) {
      boolean ok = false;

      boolean asc  = true;    // 오름차순
      boolean dsc  = true;    // 내림차순
      boolean same = true;    // 같은 문자
      String chk  = "";
      String ch1  = "";
      String ch2  = "";
      str = str.toLowerCase();

      int len    = str.length();
      int maxRun = maxLength;

      // With maxLength above 4 each window is four characters long; a smaller maxLength becomes
      // the window size itself.
      if (maxLength > 4) maxRun = 4;      // 4자리 검사

      // Slides a window of maxRun characters along the input; input shorter than the window skips
      // the loop and returns true.
      for (int i = 0; i < len - (maxRun - 1); ++i)
      {
         int asc_cnt  = 0;
         int dsc_cnt  = 0;
         int same_cnt = 0;
         chk = str.substring(i, i + maxRun);

         // 오름차순 체크
         for (int j = 0; j < maxRun - 1; ++j)
         {
            ch1 = chk.substring(j, j+1);
            ch2 = chk.substring(j+1, j+2);
            // compareTo of one-character strings gives the code difference, so only exact +1 steps
            // count; "abcd" has three and fails, "abce" has two and passes.
            if (ch2.compareTo(ch1) == 1) ++asc_cnt;
            if (maxRun - 1 == asc_cnt)  asc = false;
         }

         // 내림차순 체크
         for (int j = 0; j < maxRun - 1; ++j)
         {
            ch1 = chk.substring(j, j+1);
            ch2 = chk.substring(j+1, j+2);
            // The same test for -1 steps, catching e.g. "dcba" or "4321".
            if (ch2.compareTo(ch1) == -1) ++dsc_cnt;
            if (maxRun - 1 == dsc_cnt)  dsc = false;
         }

         // 반복문자 체크
         for (int j = 0; j < maxRun - 1; ++j)
         {
            ch1 = chk.substring(j, j+1);
            ch2 = chk.substring(j+1, j+2);
            // Three equal adjacent pairs in one window mean four identical characters, e.g.
            // "aaaa".
            if (ch2.compareTo(ch1) == 0) ++same_cnt;
            if (maxRun - 1 == same_cnt)  same = false;
         }
      }
      // A window that hits a run clears its flag for good, so one bad window fails the whole
      // string; e.g. "xy1234z" fails on "1234".
      if (asc == true && dsc == true && same == true) ok = true;

      return ok;
   }


   // 키보드패턴 체크 hasNoKeyboardPattern()
   public static boolean hasNoKeyboardPattern(String str) {
      boolean ok = false;

	   boolean ak = true;    // asdf
	   boolean zc = true;    // zxcv
	   boolean qw = true;    // qwer
	   boolean ua = true;    // 1234
	   boolean al = true;    // lkjhgfdsa
	   boolean zm = true;    // mnbvcxz
	   boolean oq = true;    // poiuytrewq
	   boolean uq = true;    // 0987654321
	   boolean uc = true;    // 1234567890
	   
	   // Keyboard rows and the digit row, forward in cpak and reversed in cpal; every
	   // four-character slice of each one is a forbidden sequence.
	   String[] cpak = {"asdfghjkl", "zxcvbnm", "qwertyuiop", "1234567890"};
	   String[] cpal = {"lkjhgfdsa", "mnbvcxz", "poiuytrewq", "0987654321"};
	   
	   
      str = str.toLowerCase();
	   
	   int len = str.length();
	   
      // Each four-character window of the input is compared with every slice, e.g. "myqwer1" fails
      // on "qwer" and "rewq" fails on the reversed row; input shorter than four always passes.
      for (int i = 0; i < len - 3; ++i)
      {
         // 키보드패턴 체크
         String chk = str.substring(i, i + 4).toLowerCase();

         // For the nine-letter row j runs from 0 to 5, giving the slices "asdf" through "hjkl".
         for (int j = 0; j < cpak[0].length()-3; ++j)
         {
            String chkp1 = cpak[0].substring(j, j + 4);
            if (chkp1.equals(chk)) ak = false;
         }

         for (int j = 0; j < cpak[1].length()-3; ++j)
         {
            String chkp2 = cpak[1].substring(j, j + 4);
            if (chkp2.equals(chk)) zc = false;
         }

         for (int j = 0; j < cpak[2].length()-3; ++j)
         {
            String chkp3 = cpak[2].substring(j, j + 4);
            if (chkp3.equals(chk)) qw = false;
         }

         for (int j = 0; j < cpak[3].length()-3; ++j)
         {
            String chkp4 = cpak[3].substring(j, j + 4);
            if (chkp4.equals(chk)) ua = false;
         }
         
         for (int k = 0; k < cpal[0].length()-3; ++k)
         {
        	 String chkp5 = cpal[0].substring(k, k + 4);
        	 if (chkp5.equals(chk)) al = false;
         }
         
         for (int k = 0; k < cpal[1].length()-3; ++k)
         {
        	 String chkp6 = cpal[1].substring(k, k + 4);
        	 if (chkp6.equals(chk)) zm = false;
         }
         
         for (int k = 0; k < cpal[2].length()-3; ++k)
         {
        	 String chkp7 = cpal[2].substring(k, k + 4);
        	 if (chkp7.equals(chk)) oq = false;
         }
         
         for (int k = 0; k < cpal[3].length()-3; ++k)
         {
        	 String chkp8 = cpal[3].substring(k, k + 4);
        	 if (chkp8.equals(chk)) uq = false;
         }
         
         for (int k = 0; k < cpak[3].length()-3; ++k)
         {
        	 String chkp9 = cpak[3].substring(k, k + 4);
        	 if (chkp9.equals(chk)) uc = false;
         }

      }

      if( ak==true&&zc==true&&qw==true&&ua==true&&al==true&&zm==true&&oq==true&&uq==true&&uc==true )
    	  ok = true;

      return ok;
   }

}
