/*
 * Interprets recognized speech for the assistant: it normalizes sentences, checks and evaluates
 * simple integer arithmetic, and acts on command phrases such as lookups, browsing, renaming and
 * opening apps. guessing is the phrase dispatcher, and any text it does not recognise goes to
 * checkDeep or checkUDeep. Those fetch stored candidate sentences for each distinct word from
 * Firestore; analyzeSentences then scores them and routes the best one to MainActivity.checkSen,
 * guessTelling or askSolu. The static fields gword, gsen and nsen carry the captured topic, the
 * chosen sentence and the lookup key between these steps and their asynchronous callbacks. The
 * user flag switches reads to collections whose names have GlobalDetails.email appended.
 */
package com.ralretec.kittvoice;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Stack;
import java.util.TreeMap;
import java.util.Vector;
import java.util.regex.Pattern;

public class AIActions {
    /**
     * Best candidate chosen by the latest analyzeSentences run; it is reset to empty at the start
     * of each run and stays empty when no candidate sentences arrived.
     */
    public static String gsen;
    /**
     * Topic text taken from the words after a matched prefix in guessing, leading space included;
     * for the what_is_the prefix only its last word is kept.
     */
    public static String gword = "";
    /**
     * Normalized document key of the most recent guessTelling lookup, set when the read is issued
     * and read again by its completion listener for the fallback.
     */
    static String nsen = "";

    /**
     * Normalizes an utterance into a lookup key. Synonyms are swapped in per raw token before
     * lowercasing, so map keys are matched against case-preserved tokens that may still carry
     * punctuation. Example, with no synonym entries: "Hey KITT, what time is it?" lowercases and
     * loses the comma and question mark, giving "hey kitt what time is it"; the general branch
     * then drops " kitt " and the leading "hey ", returning "what time is it".
     */
    public static String convertSen(String s){
        String c="";
        // No spaces are added around the words, so "8/2" becomes "8divided by2";
        // ditectMathsExpression removes spaces before splitting, which turns this into
        // "8dividedby2".
        s=s.replaceAll("/","divided by");
        for(String w:s.split(" ")){
            String rs=Memory.Synonyms.get(w);
            if(rs==null) c+=w+" ";
            else c+=rs+" ";
        }
        // The "tell me " and "it means " phrases become a single space wherever they occur, and
        // the extra spaces this can leave are trimmed only at the ends.
        c=c.trim().toLowerCase().replaceAll(Pattern.quote(","),"").replaceAll(Pattern.quote("?"),"").replaceAll(Pattern.quote("\""),"").replaceAll("tell me ", " ").replace("it means ", " ");

        // The word count is taken after cleanup, so a one-word result skips all filler stripping.
        if(c.split(" ").length==1){
            Log.w("nssssssssss1",c);
            return c;
        }else if(c.split(" ").length==2&&c.contains("kitt")){
            c=c.replaceAll(" hey "," ").replaceAll(" buddy "," ");
            if(c.startsWith("hey ")) c=c.replaceFirst("hey "," ");
            if(c.startsWith("so ")) c=c.replaceFirst("so "," ");
            if(c.startsWith("buddy ")) c=c.replaceFirst("buddy "," ");
            if(c.endsWith(" buddy")) c=c.replaceFirst(" buddy"," ");
            Log.w("nssssssssss2",c.trim());
            return c.trim();
        }

        // Middle fillers need spaces on both sides, so the leading and trailing forms are handled
        // by the checks below. Those checks run in this order, so "so hey what" loses only "so".
        c=c.replaceAll(" hey "," ").replaceAll(" buddy "," ").replaceAll(" kitt "," ");
        if(c.startsWith("hey ")) c=c.replaceFirst("hey "," ");
        if(c.startsWith("kitt ")) c=c.replaceFirst("kitt "," ");
        if(c.startsWith("so ")) c=c.replaceFirst("so "," ");
        if(c.startsWith("buddy ")) c=c.replaceFirst("buddy "," ");
        if(c.endsWith(" buddy")) c=c.replace(" buddy"," ");
        Log.w("nssssssssss3",c.trim());
        return c.trim();
    }

    /**
     * Spaces are removed first, so "divided by" is split on as "dividedby". Every piece left after splitting on operators must be all digits,
     * otherwise the result is "false". The count is of digit characters, not numbers: "12 + 3"
     * gives "true-3". Empty input gives "true-0".
     */
    public static String ditectMathsExpression(String exp){
        int c=0;
        for(String p:exp.replaceAll(" ","").split(Pattern.quote("+"))){
            for(String s:p.split(Pattern.quote("-"))){
                for(String r:s.split(Pattern.quote("X"))){
                    for(String t:r.split(Pattern.quote("x"))){
                        for(String k:t.split(Pattern.quote("/"))){
                            // After these splits, an empty piece such as the one before a leading
                            // "-" has no characters and passes the digit test, so "-5" gives
                            // "true-1".
                            for(String v:k.split("dividedby")){
                                // The first non-digit character in any piece ends the scan with
                                // "false", so "2a" fails even though "2" alone would pass.
                                for(char g:v.trim().toCharArray()){
                                if(Character.isDigit(g)){
                                    c++;
                                    Log.w("rrrrrrrrr   ",""+g);
                                continue;
                                }else{
                                    Log.w("rrrrrrrrr aaa   ",""+g);
                                return "false";
                                }
                                }
                            }
                        }
                    }
                }
            }
       }
        return "true-"+c;
    }

    /**
     * Evaluates an integer expression using a value stack and an operator stack. It supports +, -,
     * x (multiply), / and parentheses, and skips any other character. An operator first applies
     * every stacked operator of equal or higher level, which gives left-to-right order: "8-3-2"
     * gives 5 then 3. For "2+3x4", x waits over +, so the end loop computes 3x4=12 and then
     * 2+12=14.
     */
    public static int evaluate(String expressn){
        Log.w("exxxxxxxxxxxxx",expressn);
        char[] tokens = expressn.toCharArray();
        // Stack for numbers: 'values'
        Stack<Integer> values = new Stack<Integer>();
        // Stack for Operators: 'ops'
        Stack<Character> ops = new Stack<Character>();
        for (int i = 0; i < tokens.length; i++) {
            // Current token is a whitespace, skip it
            if(tokens[i] == ' ')
                continue;
            // Current token is a number, push it to stack for numbers
            if (tokens[i] >= '0' && tokens[i] <= '9') {
                StringBuffer sbuf = new StringBuffer();
// There may be more than one digits in number
                while (i < tokens.length && tokens[i] >= '0'
                        && tokens[i] <= '9')
                    sbuf.append(tokens[i++]);
                // Numbers above 2147483647 make parseInt throw NumberFormatException; results that
                // overflow during arithmetic wrap silently.
                values.push(Integer.parseInt(sbuf.toString()));
                // Step back so the loop increment lands on the char right after the number
                i--;
            }
// Current token is an opening brace, push it to 'ops'
            else if (tokens[i] == '(')
                ops.push(tokens[i]);
// Closing brace encountered, solve entire brace
            else if (tokens[i] == ')'){
                // A ')' with no matching '(' empties the operator stack, and peek then throws
                // EmptyStackException.
                while (ops.peek() != '(')
                    values.push(applyOp(ops.pop(), values.pop(), values.pop()));
                // Discards the matching '(' so that operators outside the parenthesis are not
                // blocked by it.
                ops.pop();
            }
// Current token is an operator.
            else if (tokens[i] == '+' || tokens[i] == '-' ||
                    tokens[i] == 'x' || tokens[i] == '/') {
            // While top of 'ops' has same or greater precedence to current
            // token, which is an operator. Apply operator on top of 'ops'
            // to top two elements in values stack
                while (!ops.empty() && hasPrecedence(tokens[i], ops.peek()))
                    values.push(applyOp(ops.pop(), values.pop(), values.pop()));
// Push current token to 'ops'.
                ops.push(tokens[i]);
            }
        }
// Entire expressn has been parsed at this point, apply remaining ops to remaining values
        while (!ops.empty() && values.size() > 1){
            // The loop stops once one value is left, so a leftover operator that lacks two
            // operands is not applied.
            values.push(applyOp(ops.pop(), values.pop(), values.pop()));
        }
        // Empty input, or input with no digits, leaves the value stack empty, and pop throws
        // EmptyStackException.
        return values.pop();
    }
    // Returns true if 'op2' has higher or same precedence as 'op1',
// otherwise returns false.
    public static boolean hasPrecedence(char op1, char op2){
        // A parenthesis on top stops the unwinding, so operators inside it are never applied
        // across its boundary.
        if (op2 == '(' || op2 == ')')
            return false;
        // The only case that returns false is x or / arriving over + or -. Every other pair
        // applies the stacked operator first.
        if ((op1 == 'x' || op1 == '/') && (op2 == '+' || op2 == '-'))
            return false;
        else
            return true;
    }
    // A utility method to apply an operator 'op' on operands 'a'
// and 'b'. Return the result.
    public static int applyOp(char op, int b, int a){
        switch (op)
        {
            case '+':
                return a + b;
            case '-':
                return a - b;
            case 'x':
                return a * b;
            // Integer division truncates toward zero: 7/2 gives 3 and -7/2 gives -3.
            case '/':
                if (b == 0)
                    throw new
                            UnsupportedOperationException("Cannot divide by zero");
                return a / b;
        }
        // Any other character, such as an unmatched '(' popped by the end loop in evaluate, gives
        // 0.
        return 0;
    }


    /**
     * Tests the prefixes in a fixed order, and the first match wins. Ask-first branches store the
     * topic in gword and ask whether to search, passing "23" to speechThis; the search branches go
     * straight to the web search. Text matching no prefix goes to checkDeep, or to checkUDeep when
     * user is true.
     */
    public static void guessing(String voicetxt, final MainActivity mn, boolean user){
        // The prefix is used as a regex split, and index 1 holds only the text up to its next
        // occurrence. The length test rejects text that is just the prefix with nothing after it.
        if(voicetxt.startsWith(mn.getString(R.string.what_is_the))&&voicetxt.split(mn.getString(R.string.what_is_the)).length>1){
            gword=voicetxt.split(mn.getString(R.string.what_is_the))[1];
            Log.w("surlgggggggggggggg1",gword);
            String[] t=gword.split(" ");
            // Keeps the final token only: " big cat" splits to "", "big" and "cat", so gword
            // becomes "cat".
            gword=t[t.length>0?t.length-1:0];
            Log.w("surlgggggggggggggg2",gword);
            // With an empty MayI list the built-in question is spoken. Otherwise a random MayI
            // phrase is used, but only when GlobalDetails.eng is set; the literal-prefix branches
            // below pick randomly whatever eng is.
            if(Memory.MayI.size()<1){
                mn.speechThis(GlobalDetails.myname+". "+mn.getString(R.string.want_me_to_find_it),"23");
            }else{
                if(GlobalDetails.eng) mn.speechThis(Memory.MayI.get(MainActivity.random.nextInt(Memory.MayI.size())),"23");
                else mn.speechThis(GlobalDetails.myname+". "+mn.getString(R.string.want_me_to_find_it),"23");
            }
        }else if(voicetxt.startsWith(mn.getString(R.string.what_is))&&voicetxt.split(mn.getString(R.string.what_is)).length>1){
            gword=voicetxt.split(mn.getString(R.string.what_is))[1];
            if(Memory.MayI.size()<1){
                mn.speechThis(GlobalDetails.myname+". "+mn.getString(R.string.want_me_to_find_it),"23");
            }else{
                if(GlobalDetails.eng) mn.speechThis(Memory.MayI.get(MainActivity.random.nextInt(Memory.MayI.size())),"23");
                else mn.speechThis(GlobalDetails.myname+". "+mn.getString(R.string.want_me_to_find_it),"23");
            }
        }else if(voicetxt.startsWith(mn.getString(R.string.what_do_you_know_about))&&voicetxt.split(mn.getString(R.string.what_do_you_know_about)).length>1){
            gword=voicetxt.split(mn.getString(R.string.what_do_you_know_about))[1];
            if(Memory.MayI.size()<1){
                mn.speechThis(GlobalDetails.myname+". "+mn.getString(R.string.want_me_to_find_it),"23");
            }else{
                if(GlobalDetails.eng) mn.speechThis(Memory.MayI.get(MainActivity.random.nextInt(Memory.MayI.size())),"23");
                else mn.speechThis(GlobalDetails.myname+". "+mn.getString(R.string.want_me_to_find_it),"23");
            }
        }else if(voicetxt.startsWith("do you know about")&&voicetxt.split("do you know about").length>1){
            gword=voicetxt.split("do you know about")[1];
            if(Memory.MayI.size()<1){
                mn.speechThis(GlobalDetails.myname+". you want me to find it buddy. yes. or no. it is your call","23");
            }else{
                mn.speechThis(Memory.MayI.get(MainActivity.random.nextInt(Memory.MayI.size())),"23");
            }
        }else if(voicetxt.startsWith("do you know")&&voicetxt.split("do you know").length>1){
            // Reached only when the longer "do you know about" test above failed. With the order
            // swapped, that phrase would match here and gword would start with "about".
            gword=voicetxt.split("do you know")[1];
            if(Memory.MayI.size()<1){
                mn.speechThis(GlobalDetails.myname+". you want me to find it buddy. yes. or no. it is your call","23");
            }else{
                mn.speechThis(Memory.MayI.get(MainActivity.random.nextInt(Memory.MayI.size())),"23");
            }

        }else if(voicetxt.startsWith("about")&&voicetxt.split("about").length>1){
            // Split takes text only up to the next occurrence: "about dogs about cats" sets gword
            // to " dogs ".
            gword=voicetxt.split("about")[1];
            if(Memory.MayI.size()<1){
                mn.speechThis(GlobalDetails.myname+". you want me to find it buddy. yes. or no. it is your call","23");
            }else{
                mn.speechThis(Memory.MayI.get(MainActivity.random.nextInt(Memory.MayI.size())),"23");
            }
        }else if(voicetxt.startsWith("i want to know about")&&voicetxt.split("i want to know about").length>1){
            gword=voicetxt.split("i want to know about")[1];
            if(Memory.MayI.size()<1){
                mn.speechThis(GlobalDetails.myname+". you want me to find it buddy. yes. or no. it is your call","23");
            }else{
                mn.speechThis(Memory.MayI.get(MainActivity.random.nextInt(Memory.MayI.size())),"23");
            }
        }else if(voicetxt.startsWith("I want to know about")&&voicetxt.split("I want to know about").length>1){
            gword=voicetxt.split("I want to know about")[1];
            if(Memory.MayI.size()<1){
                mn.speechThis(GlobalDetails.myname+". you want me to find it buddy. yes. or no. it is your call","23");
            }else{
                mn.speechThis(Memory.MayI.get(MainActivity.random.nextInt(Memory.MayI.size())),"23");
            }
        }else if(voicetxt.startsWith("i want to find about")&&voicetxt.split("i want to find about").length>1){
            gword=voicetxt.split("i want to find about")[1];
            // These three branches skip the confirmation question and search at once with gword,
            // leading space included.
            AISearchings.searchThroughWEB(gword,mn);
        }else if(voicetxt.startsWith(mn.getString(R.string.find_me_about))&&voicetxt.split(mn.getString(R.string.find_me_about)).length>1){
            gword=voicetxt.split(mn.getString(R.string.find_me_about))[1];
            AISearchings.searchThroughWEB(gword,mn);
        }else if(voicetxt.startsWith("tell me what")&&voicetxt.split("tell me what").length>1){
            gword=voicetxt.split("tell me what")[1];
            AISearchings.searchThroughWEB(gword,mn);
        }else if(voicetxt.startsWith(mn.getString(R.string.who_is))&&voicetxt.split(mn.getString(R.string.who_is)).length>1){
            gword=voicetxt.split(mn.getString(R.string.who_is))[1];
            if(Memory.MayI.size()<1){
                mn.speechThis(GlobalDetails.myname+". "+mn.getString(R.string.want_me_to_find_it),"23");
            }else{
                if(GlobalDetails.eng) mn.speechThis(Memory.MayI.get(MainActivity.random.nextInt(Memory.MayI.size())),"23");
                else mn.speechThis(GlobalDetails.myname+". "+mn.getString(R.string.want_me_to_find_it),"23");
            }
        }else if(voicetxt.startsWith("who are")&&voicetxt.split("who are").length>1){
            gword=voicetxt.split("who are")[1];
            if(Memory.MayI.size()<1){
                mn.speechThis(GlobalDetails.myname+". you want me to find it buddy. yes. or no. it is your call","23");
            }else{
                if(GlobalDetails.eng) mn.speechThis(Memory.MayI.get(MainActivity.random.nextInt(Memory.MayI.size())),"23");
                else mn.speechThis(GlobalDetails.myname+". "+mn.getString(R.string.want_me_to_find_it),"23");
            }
        }else if(voicetxt.startsWith(mn.getString(R.string.browse))&&voicetxt.split(mn.getString(R.string.browse)).length>1){
            String wb = voicetxt.split(mn.getString(R.string.browse))[1];
            mn.speechThis(mn.getString(R.string.right_away)+" "+GlobalDetails.myname+".",null);
            Intent browserIntent =new Intent(Intent.ACTION_VIEW);
            Log.w("tttttt",wb+" "+wb.trim().startsWith("www."));
            if(wb.trim().startsWith("www.")){
                browserIntent.setData(Uri.parse("http://"+wb.trim()));
            }else{
                browserIntent.setData(Uri.parse("http://www."+wb.trim()));
            }
            mn.startActivity(browserIntent);

        }else if(voicetxt.startsWith(mn.getString(R.string.call_me)+" ")&&voicetxt.split(mn.getString(R.string.call_me)+" ").length>1){
            String nm = voicetxt.split(mn.getString(R.string.call_me)+" ")[1];
            // When signed in, the nickname is written under this user's record before the local copy
            // changes, so the spoken reply already uses it.
            if(GlobalDetails.email!=null) ServerSide.fdb.child(GlobalDetails.server).child("users").child(GlobalDetails.email).child("nick_name").setValue(nm);
            GlobalDetails.myname=nm;
            mn.speechThis("ohh. "+mn.getString(R.string.alright)+" "+GlobalDetails.myname+". "+mn.getString(R.string.init_name),null);
        }else if(voicetxt.startsWith(mn.getString(R.string.open)+" ")&&voicetxt.split(mn.getString(R.string.open)+" ").length>1){
            String nm = voicetxt.split(mn.getString(R.string.open)+" ")[1];
            // Builds case variants of the spoken app name: first letter upper and the rest lower,
            // all lower and all upper. For "maps" these are "Maps", "maps" and "MAPS". cr3 and cr4
            // take the text after "Open " or "open " in mn.currentAskedOrg with periods removed,
            // and fall back to "..." when that word is absent.
            String cr = nm.toLowerCase().substring(0, 1).toUpperCase()+nm.toLowerCase().substring(1);
            String cr1 = voicetxt.split(mn.getString(R.string.open)+" ")[1].toLowerCase();
            String cr2 = voicetxt.split(mn.getString(R.string.open)+" ")[1].toUpperCase();
            String cr3= mn.currentAskedOrg.contains("Open ")?mn.currentAskedOrg.split("Open ")[1].replaceAll(Pattern.quote("."),""):"...";
            String cr4= mn.currentAskedOrg.contains("open ")?mn.currentAskedOrg.split("open ")[1].replaceAll(Pattern.quote("."),""):"...";

            // The keys are tried in order and the first one present opens that app. If none match,
            // the can't-find reply names the spoken text and passes "11".
            if(GlobalDetails.appset.containsKey(nm)){
                mn.openApp(GlobalDetails.appset.get(nm));
                mn.speechThis(mn.getString(R.string.ok_buddy),null);
            }else if(GlobalDetails.appset.containsKey(cr)){
                mn.openApp(GlobalDetails.appset.get(cr));
                mn.speechThis(mn.getString(R.string.ok_buddy),null);
            }else if(GlobalDetails.appset.containsKey(cr1)){
                mn.openApp(GlobalDetails.appset.get(cr1));
                mn.speechThis(mn.getString(R.string.ok_buddy),null);
            }else if(GlobalDetails.appset.containsKey(cr2)){
                mn.openApp(GlobalDetails.appset.get(cr2));
                mn.speechThis(mn.getString(R.string.ok_buddy),null);
            }else if(GlobalDetails.appset.containsKey(cr3)){
                mn.speechThis(mn.getString(R.string.ok_buddy),null);
                mn.openApp(GlobalDetails.appset.get(cr3));
             }else if(GlobalDetails.appset.containsKey(cr4)){
                mn.speechThis(mn.getString(R.string.ok_buddy),null);
                mn.openApp(GlobalDetails.appset.get(cr4));
            }else{
                mn.speechThis(mn.getString(R.string.cant_find)+" "+nm+" "+GlobalDetails.myname,"11");
            }
         }else{
            // Text that matched no prefix goes on to sentence matching; user selects the per-user
            // word collection.
            if(!user) checkDeep(voicetxt,mn);
            else checkUDeep(voicetxt,mn);
        }
    }

    /**
     * Collects candidate sentences for the utterance. Each distinct space-separated word, compared
     * exactly, starts one read of U_words/<word>, whose "sen" list is merged into all_sen. When
     * the last pending read completes, analyzeSentences runs with user false.
     */
    public static void checkDeep(final String voicetxt,final MainActivity mn){
        // The set drops sentences that several words return and keeps arrival order. That order
        // decides which equal-score, equal-length sentence wins in analyzeSentences.
        final LinkedHashSet<String> all_sen = new LinkedHashSet<>();
        final Vector<String> conts =new Vector<>();
        final String[] ss = voicetxt.split(" ");
        // A one-element array lets the anonymous listeners decrement the shared pending count,
        // which a local int captured by them could not allow.
        final int[] left = {0};

        for(int i=0;i<voicetxt.split(" ").length;i++){
        final String word = ss[i];
            if(conts.contains(word)){
                if(i==ss.length-1){
                    // The last word repeats an earlier one, so no read is issued for it. Analysis
                    // runs here only when no read is pending; otherwise the last read to return runs it.
                    if(left[0]==0) analyzeSentences(conts,all_sen,mn,voicetxt,false);
                    continue;
                }else{
                    continue;
                }
            }else{
               conts.add(word);
            }
            // An exception from building or issuing the read, such as Firestore rejecting an empty
            // word from a double space, is caught and logged. That word then gets no read and is not
            // waited for; if no word gets a read, no analysis runs at all.
            try {
                Log.w("okkkkkkkkk   1",word);
                final DocumentReference docRef =
                        ServerSide.db.collection("U_words").document(word);
                // The count goes up before get() is called, so it already includes this read when
                // its listener decrements it.
                left[0]++;

                if(i==ss.length-1){
                    docRef.get().addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<DocumentSnapshot>() {
                        @Override
                        public void onComplete(com.google.android.gms.tasks.Task<DocumentSnapshot> task) {

                            if (task.isComplete()) {

                                // A missing document or a missing "sen" field gives null here and
                                // adds nothing, but still counts toward the completed reads.
                                ArrayList<String> answer = task.isSuccessful() ? (ArrayList<String>) task.getResult().get("sen") : null;
                                if(answer!=null){
                                    all_sen.addAll(answer);
                                }
                                // Analysis starts from whichever read returns last, so every
                                // word's sentences are in all_sen. A failed read adds nothing.
                                if(--left[0]==0) analyzeSentences(conts, all_sen, mn,voicetxt,false);

                             }
                        }
                    });
                }else{
                    docRef.get().addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<DocumentSnapshot>() {
                        @Override
                        public void onComplete(com.google.android.gms.tasks.Task<DocumentSnapshot> task) {
                            if (task.isComplete()) {
                                ArrayList<String> answer = task.isSuccessful() ? (ArrayList<String>) task.getResult().get("sen") : null;
                                Log.w("okkkkkkkkk   answer"+word,""+answer);
                                if(answer!=null){
                                all_sen.addAll(answer);
                                }
                                if(--left[0]==0) analyzeSentences(conts, all_sen, mn,voicetxt,false);

                            }
                        }
                    });

                }

            } catch (Exception e) {
                Log.w("wwwwww deeeeeep", e.toString());
            }
        }

    }
    /**
     * Follows the same steps as checkDeep, but reads the collection named U_words plus
     * GlobalDetails.email and passes true to analyzeSentences.
     */
    public static void checkUDeep(final String voicetxt,final MainActivity mn){
        final LinkedHashSet<String> all_sen = new LinkedHashSet<>();
        final Vector<String> conts =new Vector<>();
        final String[] ss = voicetxt.split(" ");
        final int[] left = {0};

        for(int i=0;i<voicetxt.split(" ").length;i++){
            final String word = ss[i];
            if(conts.contains(word)){
                if(i==ss.length-1){
                    if(left[0]==0) analyzeSentences(conts,all_sen,mn,voicetxt,true);
                    continue;
                }else continue;
            }else{
                conts.add(word);
            }
            try {
                Log.w("okkkkkkkkk   1",word);
                final DocumentReference docRef =
                        ServerSide.db.collection("U_words"+GlobalDetails.email).document(word);
                left[0]++;

                if(i==ss.length-1){
                    docRef.get().addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<DocumentSnapshot>() {
                        @Override
                        public void onComplete(com.google.android.gms.tasks.Task<DocumentSnapshot> task) {

                            if (task.isComplete()) {

                                ArrayList<String> answer = task.isSuccessful() ? (ArrayList<String>) task.getResult().get("sen") : null;
                                if(answer!=null){
                                    all_sen.addAll(answer);
                                }
                                if(--left[0]==0) analyzeSentences(conts, all_sen, mn,voicetxt,true);

                            }
                        }
                    });
                }else{
                    docRef.get().addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<DocumentSnapshot>() {
                        @Override
                        public void onComplete(com.google.android.gms.tasks.Task<DocumentSnapshot> task) {
                            if (task.isComplete()) {
                                ArrayList<String> answer = task.isSuccessful() ? (ArrayList<String>) task.getResult().get("sen") : null;
                                Log.w("okkkkkkkkk   answer"+word,""+answer);
                                if(answer!=null){
                                    all_sen.addAll(answer);
                                }
                                if(--left[0]==0) analyzeSentences(conts, all_sen, mn,voicetxt,true);

                            }
                        }
                    });

                }

            } catch (Exception e) {
                Log.w("wwwwww deeeeeep", e.toString());
            }
        }

    }
    /**
     * Picks the stored sentence that contains the most distinct input words, and the fewest words
     * among those tied. It then chooses an action from how many input words matched, how long that
     * sentence is, and how many distinct words were spoken.
     */
    private static void analyzeSentences(Vector<String> conts,LinkedHashSet<String> all_sen,MainActivity mn,String voicetxt,boolean user){
        gsen="";
        // Maps match count to (sentence word count to sentence). The highest outer key and the
        // lowest inner key give the best and shortest candidate.
        TreeMap<Integer,TreeMap<Integer,String>> filter = new TreeMap<>();
        for(String xx:all_sen){
            int count =0;
            for(String yy:conts){
                // The test is a substring match, so "he" counts inside "the". A sentence can
                // therefore match more input words than it has words.
                if(xx.contains(yy)){
                  count++;
                }
            }
            if(filter.containsKey(count)){
                // When two sentences have the same score and length, the later one in all_sen
                // replaces the earlier.
                filter.get(count).put(xx.split(" ").length,xx);
            }else{
                TreeMap<Integer,String> t = new TreeMap<>();
                t.put(xx.split(" ").length,xx);
                filter.put(count,t);
            }
        }
        int cntrl=0;
        if(!filter.isEmpty()){
            // Example: with input words what and time, and candidates "what time is it" (2
            // matches, 4 words), "what is time" (2, 3) and "time" (1, 1), cntrl is 2 and gsen is
            // "what is time". The two-word branch then sends it to guessTelling. With no
            // candidates, cntrl stays 0 and gsen stays empty.
            cntrl = filter.lastKey();
            gsen =  filter.get(cntrl).firstEntry().getValue();
        }
        Log.w("wwwwww", ""+conts+"   :   "+all_sen+" "+cntrl+" "+gsen+" "+user);
        Log.w("treeeeeeee",""+filter);

        // An exact match: every input word was found and the sentence has just as many words. This
        // goes to mn.checkSen with the same user flag.
        if(cntrl==conts.size()&&gsen.split(" ").length==cntrl){
            if(user==false){
                mn.checkSen(gsen,false);
            }else{
                mn.checkSen(gsen,true);
            }

        }else if(conts.size()==2){
            // With two input words, only a full match of at most three words is guessed; anything
            // else asks to be taught.
            if(cntrl==2&&gsen.split(" ").length<=3){
                guessTelling(gsen,mn,user);
            }else{
                Log.w("uuuuuuuuua  1",voicetxt);
                askSolu(voicetxt,mn,user);
            }
        }else if(conts.size()==1){
            // With one input word, only a sentence of at most two words containing it is guessed.
            if(cntrl==1&&gsen.split(" ").length<=2){
                guessTelling(gsen,mn,user);
            }else{
                Log.w("uuuuuuuuub  1",voicetxt);
                askSolu(voicetxt,mn,user);
            }
        }else if(conts.size()>4){
            Log.w("aaaaaaaaa1",1+""+user);
            if(!gsen.isEmpty()){
                // Reached only when the exact test above failed. A full match whose sentence is
                // longer than cntrl, or one missed word, goes to guessTelling.
                if(cntrl==conts.size()&&gsen.split(" ").length>=cntrl){
                    Log.w("aaaaaaaaa1",2+""+user);
                    guessTelling(gsen,mn,user);
                }else if(cntrl==conts.size()-1){
                    Log.w("aaaaaaaaa1",3+""+user);
                    guessTelling(gsen,mn,user);
                }else if(cntrl==conts.size()-2){
                    // With two to four words missed, the non-user path asks the user to confirm
                    // the guess and passes "21"; the user path asks to be taught instead.
                    if(user==false){
                        Log.w("aaaaaaaaa1",4+""+user);
                        mn.speechThis(GlobalDetails.myname+". "+mn.getString(R.string.i_guess_1)+" "+gsen+". "+mn.getString(R.string.is_that_right_1),"21");
                    }else{
                        Log.w("uuuuuuuuuc  1",voicetxt);
                        askSolu(voicetxt,mn,user);
                    }
                }else if(cntrl==conts.size()-3){
                    if(user==false){
                        mn.speechThis(GlobalDetails.myname+". "+mn.getString(R.string.guess_2)+" "+gsen+". "+mn.getString(R.string.is_that_right_2),"21");

                    }else{
                        Log.w("uuuuuuuuuc  1",voicetxt);
                        askSolu(voicetxt,mn,user);
                    }
                }else if(cntrl==conts.size()-4){
                    if(user==false){
                        mn.speechThis(GlobalDetails.myname+". "+mn.getString(R.string.guess_3)+" "+gsen+". "+mn.getString(R.string.is_that_right_3),"21");

                    }else{
                        Log.w("uuuuuuuuuc  1",voicetxt);
                        askSolu(voicetxt,mn,user);
                    }
                }else{
                    Log.w("uuuuuuuuuc  1",voicetxt);
                    askSolu(voicetxt,mn,user);
                }
            }else{
                Log.w("uuuuuuuuud  1",voicetxt);
                askSolu(voicetxt,mn,user);
            }
        }
        else{
            if(!gsen.isEmpty()){
                // Covers three or four distinct words. Unlike the branch above, the confirmation
                // prompts are spoken for user true as well.
                if(cntrl==conts.size() ){
                    guessTelling(gsen,mn,user);
                }else if(cntrl==conts.size()-1){
                    mn.speechThis(GlobalDetails.myname +". "+mn.getString(R.string.i_guess_1)+" "+gsen+". "+mn.getString(R.string.is_that_right_1),"21");
                }else if(cntrl==conts.size()-2){
                    mn.speechThis(GlobalDetails.myname +". "+mn.getString(R.string.guess_2)+" "+gsen+". "+mn.getString(R.string.is_that_right_2),"21");
                }else if(cntrl==conts.size()-3){
                    mn.speechThis(GlobalDetails.myname +". "+mn.getString(R.string.guess_3)+" "+gsen+". "+mn.getString(R.string.is_that_right_3),"21");
                }else{
                    // Five or more words apart from the input, with no guess spoken.
                    askSolu(voicetxt,mn,user);
                }
            }else{
                Log.w("uuuuuuuuue  1",voicetxt);
                askSolu(voicetxt,mn,user);
            }
        }

    }

    /**
     * Looks up a reply for the normalized sentence in U_Sentence, or in U_Sentence plus
     * GlobalDetails.email when user is true. A document with a "spec" field repeats the sentence
     * with the i_think_1 suffix and passes "21". Otherwise the stored "rep" reply is spoken with
     * i_think_2 and "22". A missing document or a failed read falls back to askSolu.
     */
    private static void guessTelling(final String sen,final MainActivity mn,boolean user) {
        if(user==false){
            Log.w("wwwwwww guesstell ",""+convertSen(sen));
            // The document ID uses the same convertSen normalization that guessing applies, so
            // keys match regardless of case, punctuation or filler words.
            ServerSide.db.collection("U_Sentence").document(nsen=convertSen(sen)).get().addOnCompleteListener(task -> {
                if(task.isSuccessful()){
                    Log.w("a11111111",sen);
                    DocumentSnapshot g = task.getResult();
                    if(g.exists()){
                        Log.w("a11111111 2",sen);
                        if(g.getData().get("spec")!=null){
                            Log.w("a11111111 3",sen);
                            // Each of the four stored placeholder spellings, two capitalized and
                            // two lowercase, is replaced with GlobalDetails.myname before
                            // speaking.
                            mn.speechThis(sen.replaceAll("Michale",GlobalDetails.myname).replaceAll("michale",GlobalDetails.myname)
                                    .replaceAll("Michael",GlobalDetails.myname).replaceAll("michael",GlobalDetails.myname)+". "+mn.getString(R.string.i_think_1),"21");
                        }else{
                            Log.w("a11111111 4",sen);
                            mn.speechThis(g.getData().get("rep").toString().replaceAll("Michale",GlobalDetails.myname).replaceAll("michale",GlobalDetails.myname)
                                    .replaceAll("Michael",GlobalDetails.myname).replaceAll("michael",GlobalDetails.myname)+". "+mn.getString(R.string.i_think_2),"22");
                        }
                    }else{
                        Log.w("a11111111 5",sen);
                        // The fallback receives the normalized key nsen, not the raw sentence, so
                        // askSolu sees one word or several words depending on the normalized text.
                        askSolu(nsen,mn,false);
                    }
                }else{
                    Log.w("a11111111 0",sen);
                    askSolu(nsen,mn,false);
                }
            });
        }else{
            Log.w("wwwwwww uu guesstell ",""+convertSen(sen));
            // nsen is assigned inside the argument, so the askSolu fallbacks below receive the
            // converted sentence. Both branches set it.
            ServerSide.db.collection("U_Sentence"+GlobalDetails.email).document(nsen=convertSen(sen)).get().addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<DocumentSnapshot>() {
                @Override
                public void onComplete(com.google.android.gms.tasks.Task<DocumentSnapshot> task) {
                    if(task.isSuccessful()){
                        Log.w("a22222222",sen);
                        DocumentSnapshot g = task.getResult();
                        if(g.exists()){
                            Log.w("a22222222 2",sen);
                            if(g.getData().get("spec")!=null){
                                Log.w("a22222222 3",sen);
                                mn.speechThis(sen.replaceAll("Michale",GlobalDetails.myname).replaceAll("michale",GlobalDetails.myname).replaceAll("Michael",GlobalDetails.myname).replaceAll("michael",GlobalDetails.myname)+". "+mn.getString(R.string.i_think_1),"21");
                            }else{
                                Log.w("a22222222 4",sen);
                                mn.speechThis(g.getData().get("rep").toString().replaceAll("Michale",GlobalDetails.myname).replaceAll("michale",GlobalDetails.myname).replaceAll("Michael",GlobalDetails.myname).replaceAll("michael",GlobalDetails.myname)+". "+mn.getString(R.string.i_think_2),"22");
                            }
                        }else{
                            Log.w("a11111111 5",sen);
                            // Even for the per-user collection the fallback passes false, so a
                            // miss here leads to a spoken prompt instead of mn.checkSen.
                            askSolu(nsen,mn,false);
                        }
                    }else{
                        Log.w("a22222222 0",sen);
                        askSolu(nsen,mn,false);
                    }
                }
            });
        }

    }
    /**
     * Responds to a sentence that has no known reply. With user false, it asks to be taught,
     * choosing the prompt by word count; with user true, it hands the sentence to mn.checkSen with
     * false.
     */
    private static void askSolu(String sen,MainActivity mn,boolean user){
        Log.w("asksolution",sen);
        if(user==false){
            // Single-word text, after trimming, gets the ask-to-learn prompt with "16". Text with
            // several words gets the teaching request with "10". Each picks a random Memory phrase
            // only when its list is non-empty and GlobalDetails.eng is set.
            if(!sen.trim().contains(" ")){
                if(Memory.AskToLearn.size()<1){
                    mn.speechThis(mn.getString(R.string.do_i_have_1)+" "+GlobalDetails.myname+"?","16");
                }else{
                    if(GlobalDetails.eng) mn.speechThis(Memory.AskToLearn.get(MainActivity.random.nextInt(Memory.AskToLearn.size())),"16");
                    else mn.speechThis(mn.getString(R.string.do_i_have_1)+" "+GlobalDetails.myname+"?","16");
                }

            }else{
                if(Memory.TeachingReqs.size()<1){
                    mn.speechThis(mn.getString(R.string.what_is_it)+" "+GlobalDetails.myname+"? "+mn.getString(R.string.how_am_i_1),"10");
                }else{
                    if(GlobalDetails.eng) mn.speechThis(Memory.TeachingReqs.get(MainActivity.random.nextInt(Memory.TeachingReqs.size())),"10");
                    else mn.speechThis(mn.getString(R.string.what_is_it)+" "+GlobalDetails.myname+"? "+mn.getString(R.string.how_am_i_1),"10");
                }
            }

        }else{
            Log.w("uuuuuuuuu  2",sen);
           // The user path retries the sentence through the non-user check.
           mn.checkSen(sen,false);
        }
    }
}
