/*
 * Joins a command array into one string, wrapping each element in double quotes and separating
 * elements with single spaces, then prints and returns it; {"-i","a b"} becomes "-i" "a b", and an
 * empty array gives "".
 */
package sticker.maker.constants;

public class UtilsCommand {


    // convert command array into string

    public static String main(String[] cmd) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < cmd.length; i++) {
            if (i == cmd.length -1){
                sb.append("\"").append(cmd[i]).append("\"");
            }else {
                sb.append("\"").append(cmd[i]).append("\" ");
            }

        }
        String s = sb.toString();
        System.out.println(s);
        return s;

    }
    
}
