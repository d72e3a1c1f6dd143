/*
 * Holds process-wide state as public static collections: one list of string-to-string maps, two
 * string-to-string maps and a set of string lists. The class has no methods, so each collection
 * starts empty on class load, and any code in the process reads and changes the same instances.
 */
package com.ralretec.kittvoice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class Memory {
    public static ArrayList<HashMap<String, String>> online_songs = new ArrayList<>();
    public static HashMap<String, String> artists = new HashMap<>();
    /**
     * LinkedHashMap keeps insertion order, so iterating Synonyms visits entries in the order they
     * were put, unlike the plain HashMap artists.
     */
    public static Map<String, String> Synonyms = new LinkedHashMap<>();
    public static ArrayList<String> TeachingReqs = new ArrayList<>();
    public static ArrayList<String> Refuse = new ArrayList<>();
    public static ArrayList<String> Donts = new ArrayList<>();
    public static ArrayList<String> AskToLearn = new ArrayList<>();
    public static ArrayList<String> Approves = new ArrayList<>();
    public static ArrayList<String> Denials = new ArrayList<>();
    public static ArrayList<String> StartUps = new ArrayList<>();
    public static ArrayList<String> Elses = new ArrayList<>();
    public static ArrayList<String> Enough = new ArrayList<>();
    public static ArrayList<String> MayI = new ArrayList<>();
    public static ArrayList<String> LearnConfirms = new ArrayList<>();
    public static ArrayList<String> ShortTermsMem = new ArrayList<>();
    public static ArrayList<String> Repeats = new ArrayList<>();
    public static ArrayList<String> Youthere = new ArrayList<>();
}
