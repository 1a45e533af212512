package com.eldaren.weclassapp.Entities;

/**
 * One answer of REST/searchAssAnswers "items". Gson fills a list of these, but the assessment
 * table reads the same items as raw maps, whose value columns vary per activity, so no field of
 * an item is read from here.
 */
public class AssessItem {
}
