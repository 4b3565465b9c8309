/*
 * Shows a grid of emoticon suggestions under a text field while the text ends in "(" plus word
 * characters, and writes the chosen shortcut back into the field. Each edit flows from
 * afterTextChanged into evaluateEmoticonAutocomplete, which filters the adapter and shows or hides
 * the grid. A grid click calls autoComplete, which rebuilds the whole text with the shortcut
 * wrapped in parentheses and moves the cursor. autoComplete picks an append, replace-at-end or
 * replace-before-cursor path, using getPreviousTextIncludingEmoticon to split the text and
 * replaceLastEmoticon to rewrite it.
 */
package com.renrivik.controls;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;

import com.renrivik.adapters.EmoticonAdapter;
import com.renrivik.beta.R;
import com.renrivik.data.EmoticonAutocompleteLoader;
import com.renrivik.model.Emoticon;
import com.renrivik.repositories.EmoticonRepository;

import java.text.BreakIterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class EmoticonAutoCompleter implements TextWatcher {

  private static final String EMOTICON_CLOSING_DELIMITER = ")";
  private static final String EMOTICON_OPENING_DELIMITER = "(";

  /**
   * Group 1 is the last "(" whose remainder is non-space characters then optional whitespace up to
   * the end, so that whitespace is consumed by the replacement; with no such "(", find fails and
   * the text is left alone.
   */
  private static Pattern EMOTICON_REPLACE_PATTERN = Pattern.compile(".*(\\(\\S*\\s*)$(\\S*)$", 0);
  /**
   * Used with matches(), so the whole text must end with "(" plus only word characters, and group
   * 1 holds those characters, possibly empty. Example: "hi (smi" gives "smi", while "hi (smi "
   * does not match; only the end of the text is checked, not the cursor.
   */
  private static Pattern EMOTICON_SEARCH_PATTERN = Pattern.compile(".*(?<=|^)\\((\\w*)$", Pattern.DOTALL | 0);

  private EmoticonAdapter adapter;
  private Handler autoCompleteHandler = new Handler();
  private final ViewGroup content;
  private final GridView gridView;
  private final EditText input;
  private Runnable emoticonUpdateRunnable = null;

  /**
   * The layout is inflated with attach set to true, so the grid is then found inside content by
   * id; the adapter subscribed here is released in onDestroy.
   */
  public EmoticonAutoCompleter(Context context, EmoticonRepository repo, EmoticonAutocompleteLoader loader, ViewGroup content, final EditText input) {
    this.content = content;
    this.input = input;
    input.addTextChangedListener(this);
    LayoutInflater.from(context).inflate(R.layout.emoticon_list_grid_view, content, true);
    this.gridView = (GridView) content.findViewById(R.id.emoticon_list);
    adapter = new EmoticonAdapter(repo.observe(), loader);
    adapter.subscribeToRepo();
    gridView.setAdapter(adapter);
    final EditText finalInput = input;
    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Emoticon emoticon = adapter.getItem(position);
        // setText inside autoComplete re-runs afterTextChanged synchronously, before the grid is
        // hidden here.
        autoComplete(finalInput, emoticon.shortcut);
        hideEmoticonAutocomplete();
      }
    });
  }

  @Override
  public void afterTextChanged(Editable s) {
    evaluateEmoticonAutocomplete(s.toString());
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    //no op
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
    //no op
  }

  private void evaluateEmoticonAutocomplete(String s) {
    autoCompleteHandler.removeCallbacks(emoticonUpdateRunnable);
    Matcher m = EMOTICON_SEARCH_PATTERN.matcher(s);
    if (m.matches()) {
      // The count is read right after the filter update, so an empty result hides the grid instead
      // of showing an empty one.
      adapter.updateShortcutNameFilter(m.group(1));
      if (adapter.getCount() > 0) {
        showEmoticonAutocomplete();
      }
      else {
        hideEmoticonAutocomplete();
      }
    }
    else {
      hideEmoticonAutocomplete();
    }
  }

  private void hideEmoticonAutocomplete() {
    gridView.setVisibility(View.GONE);
  }

  private void showEmoticonAutocomplete() {
    gridView.setVisibility(View.VISIBLE);
  }

  /**
   * The caller passes a bare shortcut; every path wraps it as "(replacement)", then sets the whole
   * text and cursor at once.
   */
  public static void autoComplete(EditText input, String replacement) {
    int cursorPosition = input.getSelectionEnd();
    String originalText = input.getText().toString();
    String newFullText;
    int newPosition;
    //press (
    if (cursorPosition == originalText.length() && originalText.endsWith(EMOTICON_OPENING_DELIMITER)) {
      newFullText = String.format("%s%s%s ", originalText, replacement, EMOTICON_CLOSING_DELIMITER);
      newPosition = newFullText.length();
    }
    //at end of text
    else if (cursorPosition == originalText.length()) {
      // Example: "hi (smi" becomes "hi (smile) ", cursor at 11; with no "(" run only the space is
      // added.
      newFullText = replaceLastEmoticon(originalText, replacement) + " ";
      newPosition = newFullText.length();
    }
    else {
      String textToAppend = " "; //remaining original text to append after the replacement
      String replacementText; //replacement text to be returned
      String textToModify; //the text up to and including the emoticon we are modifying

      // The prefix always starts at index 0, so replaceOnce strips exactly that prefix and leaves
      // the tail after it.
      textToModify = getPreviousTextIncludingEmoticon(originalText, cursorPosition);

      if (!textToModify.equals(originalText) && textToModify.endsWith(EMOTICON_CLOSING_DELIMITER)) {
        textToAppend = StringUtils.replaceOnce(originalText, textToModify, "");
        replacementText = replaceLastEmoticon(textToModify, replacement);
        newPosition = replacementText.length();
      }
      else if (!textToModify.endsWith(EMOTICON_CLOSING_DELIMITER)) {
        textToAppend = StringUtils.replaceOnce(originalText, textToModify, "");
        replacementText = replaceLastEmoticon(textToModify, replacement);

        if (textToModify.endsWith(" ")) {
          replacementText = String.format("%s ", replacementText);
        }

        newPosition = replacementText.length();
      }
      else {
        // Prefix is the whole text ending in ")": the tail stays a single space and the cursor
        // goes to the very end.
        replacementText = replaceLastEmoticon(textToModify, replacement);
        newPosition = (replacementText + textToAppend).length();
      }
      newFullText = replacementText + textToAppend;
    }

    input.setText(newFullText);
    input.setSelection(newPosition);
  }

  private static String replaceLastEmoticon(String textToModify, String replacement) {
    Matcher m = EMOTICON_REPLACE_PATTERN.matcher(textToModify);

    if (m.find()) {
      // This pattern has two groups, so this picks group 1, the "(" run, keeping text before it
      // and after its match end.
      int group = m.groupCount() - 1;
      textToModify = String.format("%s(%s)%s", textToModify.substring(0, m.start(group)), replacement, textToModify.substring(m.end(group)));
    }

    return textToModify;
  }

  /**
   * Returns the leading part of the text, from index 0, that autoComplete should rewrite.
   * autoComplete calls it only when the cursor is not at the end, so following returns a boundary
   * past the cursor.
   */
  static String getPreviousTextIncludingEmoticon(String original, int cursorPosition) {
    BreakIterator bi = BreakIterator.getWordInstance();
    bi.setText(original);

    int eIdx = bi.following(cursorPosition); //position of the end of the word containing the cursor

    String substringToCursor = original.substring(0, cursorPosition); //text from start to cursor
    // Capped at the text length because the boundary plus one can run past it.
    String substringToFullWord = original.substring(0, Math.min(original.length(), eIdx + 1)); //text from start to end of word containing the cursor (+1 for exclusive chars)

    //cursor is at the end of the input and in the middle of typing an emoticon
    if (original.endsWith(EMOTICON_OPENING_DELIMITER) && cursorPosition == original.length()) {
      //no op
    }

    //cursor is not at the end of the word containing the emoticon
    else if (substringToCursor.endsWith(EMOTICON_OPENING_DELIMITER) && !substringToFullWord.endsWith(EMOTICON_CLOSING_DELIMITER) && !substringToFullWord.endsWith(" ")) {
      // Only the text up to the cursor is rewritten; the word after the cursor becomes the
      // untouched tail.
      original = substringToCursor;
    }
    //cursor is at the end of the word containing the emoticon
    else if (substringToCursor.endsWith(EMOTICON_OPENING_DELIMITER) && !substringToFullWord.endsWith(EMOTICON_CLOSING_DELIMITER) && substringToFullWord.endsWith(" ")) {
      // The space is kept in the prefix so autoComplete can detect and restore it.
      original = substringToFullWord;
    }
    //cursor is in the middle of a word
    else {
      // The extra character is taken only when it exists and is not "(", so the prefix never ends
      // on a following emoticon's opening delimiter.
      if (original.length() >= eIdx + 1 && !original.substring(0, eIdx + 1).endsWith(EMOTICON_OPENING_DELIMITER)) {
        eIdx++; //+1 for exclusive chars
      }
      original = original.substring(0, eIdx >= original.length() ? original.length() : eIdx);
    }

    return original;
  }

  /**
   * Pairs with subscribeToRepo in the constructor.
   */
  public void onDestroy() {
    adapter.onDestroy();
  }
}
