/*
 * Matches a search key against the first letters of a name's words, or against the Hangul initial
 * consonants of its syllables. Both build a string of initials from the name and then look for the
 * key as a substring, so the key may start at any word or syllable.
 */
package com.calvitro.utils;

/**
 * Initial-sound search of names: "kl" finds "Kim Lee" by the first letters of its words, and
 * Hangul initial consonants ("ㄱㅊ") find the syllables they begin ("김철수").
 */
public class WordUtils {

	private static final char HANGUL_BEGIN = 0xAC00;
	private static final char HANGUL_END = 0xD7A3;
	/** Syllables per initial consonant: 21 vowels x 28 finals. */
	private static final int HANGUL_INITIAL_SPAN = 21 * 28;
	private static final char[] INITIAL_CONSONANTS = { 'ㄱ', 'ㄲ', 'ㄴ', 'ㄷ', 'ㄸ', 'ㄹ', 'ㅁ',
			'ㅂ', 'ㅃ', 'ㅅ', 'ㅆ', 'ㅇ', 'ㅈ', 'ㅉ', 'ㅊ', 'ㅋ', 'ㅌ', 'ㅍ', 'ㅎ' };

	/** True when the key is found among the first letters of the name's words. */
	public static boolean isInitialSound(String name, String key) {
		if (name == null || key == null || key.length() == 0) {
			return false;
		}
		StringBuilder initials = new StringBuilder();
		boolean wordStart = true;
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			// Any character that is not a letter or digit ends a word, so "Kim-Lee" also gives
			// "KL", while "KimLee" gives only "K".
			if (Character.isLetterOrDigit(c)) {
				if (wordStart) {
					initials.append(Character.toUpperCase(c));
				}
				wordStart = false;
			} else {
				wordStart = true;
			}
		}
		// Both sides are uppercased, so "kl" finds "KL", and a single "l" also matches.
		return initials.indexOf(key.toUpperCase()) >= 0;
	}

	/** True when the key, made of Hangul initial consonants, matches the name's syllables in a row. */
	public static boolean isHangulInitialSound(String name, String key) {
		if (name == null || key == null || key.length() == 0) {
			return false;
		}
		for (int i = 0; i < key.length(); i++) {
			// A key with any other character, even one Hangul syllable, never matches.
			if (!isInitialConsonant(key.charAt(i))) {
				return false;
			}
		}
		StringBuilder initials = new StringBuilder(name.length());
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			if (c >= HANGUL_BEGIN && c <= HANGUL_END) {
				// Each initial consonant covers a block of 588 syllables: 0xAC00 maps to index 0
				// ('ㄱ') and 0xAC00 + 588 to index 1 ('ㄲ'); the range 0xAC00 to 0xD7A3 always gives
				// an index from 0 to 18.
				initials.append(INITIAL_CONSONANTS[(c - HANGUL_BEGIN) / HANGUL_INITIAL_SPAN]);
			} else {
				// Other characters are kept as they are, so the key must match a run of syllables
				// with nothing between them.
				initials.append(c);
			}
		}
		return initials.indexOf(key) >= 0;
	}

	private static boolean isInitialConsonant(char c) {
		for (char consonant : INITIAL_CONSONANTS) {
			if (consonant == c) {
				return true;
			}
		}
		return false;
	}
}
