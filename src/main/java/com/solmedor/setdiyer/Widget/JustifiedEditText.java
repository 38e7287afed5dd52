/*
 * Draws the EditText's text itself, one character at a time, so that wrapped lines fill the whole
 * content width; while the view has focus, drawing goes back to the stock EditText. onDraw stores
 * the caret position and content width in fields. drawJustifiedText then walks the Layout's lines
 * with a running character index and hands each wrapped, non-final line to drawJustifiedLine. Both
 * choose a paint per character through getSpanStyle, which reads the bold and italic ranges parsed
 * by setTextSpan. Both also call drawCaret when the running index reaches the caret position.
 */
package com.solmedor.setdiyer.Widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.regex.Pattern;

@SuppressLint("AppCompatCustomView")
public class JustifiedEditText extends EditText {
    /**
     * Raw span strings as last passed to setTextSpan; drawing reads only the ranges parsed from
     * them.
     */
    public ArrayList<String> textSpans = new ArrayList<>();
    /**
     * Each entry is {start - 1, end}, taken from a B span; getSpanStyle treats both bounds as
     * exclusive.
     */
    private ArrayList<int []> boldRanges = new ArrayList<>();
    private ArrayList<int []> italicRanges = new ArrayList<>();
    /**
     * Style codes returned by getSpanStyle and only ever compared for equality, so bold plus
     * italic being 4 rather than 3 changes nothing.
     */
    private final short normalStyle = 0;
    private final short boldStyle = 1;
    private final short italicStyle = 2;
    private final short boldItalicStyle = 4;

    /**
     * When false, the bold and italic paints stay plain copies of the view paint, so styled ranges
     * draw like normal text.
     */
    public boolean spanned = true;
    /**
     * Starts true, is set false by onFocusChanged while focused, and chooses between custom and
     * stock drawing in onDraw.
     */
    public boolean textJustify = true;
    /**
     * Selection start, copied in onDraw; a caret is drawn right after the character whose running
     * index plus one equals this value.
     */
    private int caretIndex;
    /**
     * Running index into the whole text, shared by drawJustifiedText and drawJustifiedLine. It is
     * set to each line's start and advanced once per drawn character, which keeps span lookup and
     * caret placement aligned with the text.
     */
    private int charIndex;
    /**
     * Content width (measured width minus horizontal padding), set in onDraw before drawing; every
     * justified line is stretched to this width.
     */
    private int lineWidth;

    public JustifiedEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public JustifiedEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Draws a 2 px wide cyan bar from 0.8 of a line height above the baseline to 0.2 below it, at
     * the x reached after the last drawn character.
     */
    private void drawCaret(Canvas canvas, float x, float y) {
        Paint paint = new Paint();
        paint.setColor(Color.CYAN);
        canvas.drawRect(x, y - getLineHeight() * 0.8f, x + 2, y + getLineHeight() * 0.2f, paint);
    }

    /**
     * Stretches one wrapped line to lineWidth. Lines containing a Latin letter share the surplus
     * (lineWidth minus measured width) among word gaps; other lines share it among characters.
     * Every character advances charIndex once.
     */
    private void drawJustifiedLine(Canvas canvas, int lineIndex, String lineText, float lineTextWidth, int baseline) {
        float x;
        TextPaint originalPaint = getPaint();
        TextPaint boldPaint = new TextPaint(originalPaint);
        TextPaint italicPaint = new TextPaint(originalPaint);
        TextPaint boldItalicPaint = new TextPaint(originalPaint);
        // Style paints are copies of the view paint; a skew of -0.5 gives a synthetic slant, and
        // fake bold thickens strokes.
        if (spanned){
            boldPaint.setFakeBoldText(true);
            italicPaint.setTextSkewX(-0.5f);
            boldItalicPaint.setFakeBoldText(true);
            boldItalicPaint.setTextSkewX(-0.5f);
        }
        x = getPaddingLeft();
        if (containsLatin(lineText)) {
            // split removes one space per gap and drops trailing empty strings. Appending a space
            // to each word below restores one character per removed space, so charIndex counts
            // source characters within the line, even across runs of spaces that yield empty
            // words; only its count at the line's end may differ, and the next line resets it.
            String[] words = lineText.split(" ");
            float totalSpacing = lineWidth - lineTextWidth;
            float actualSpacing = totalSpacing;
            // Example: lineWidth 300, measured width 240, four words gives 60 / 3 = 20 px added
            // after each word. With a single word, the whole surplus is kept for spreading its
            // letters.
            if (words.length > 1){
                actualSpacing= totalSpacing/(words.length -1);
            }
            for (int wordIndex = 0; wordIndex < words.length; wordIndex++) {
                String word = words[wordIndex] + " ";
                // Single words and Chinese words are spread letter by letter
                if (words.length == 1 || (containsChinese(word) && wordIndex < words.length - 1)){
                    // The word's share is divided among its letters, including the appended space,
                    // so a Chinese word takes its share and no more: a share of 21 over "中文 "
                    // (length 3) adds 7 px after each of the three letters. A single word spreads
                    // the surplus over the gaps between its letters.
                    float charActualSpacing = actualSpacing;
                    if (word.length() > 1) {
                        charActualSpacing = actualSpacing / (words.length == 1 ? word.length() - 1 : word.length());
                    }
                    for (int letterIndex = 0; letterIndex < word.length(); letterIndex++) {
                        String letter = String.valueOf(word.charAt(letterIndex));
                        TextPaint letterPaint;
                        if (getSpanStyle(charIndex) != normalStyle) {
                            if (getSpanStyle(charIndex) == boldStyle) {
                                letterPaint = boldPaint;
                            } else if (getSpanStyle(charIndex) == italicStyle) {
                                letterPaint = italicPaint;
                            } else if (getSpanStyle(charIndex) == boldItalicStyle) {
                                letterPaint = boldItalicPaint;
                            } else {
                                letterPaint = originalPaint;
                            }
                        } else {
                            letterPaint = originalPaint;
                        }
                        float letterWidth = Layout.getDesiredWidth(letter, letterPaint);
                        float letterY = baseline;
                        canvas.drawText(letter, x, letterY, letterPaint);
                        x += letterWidth + charActualSpacing;
                        charIndex += 1;
                        if (charIndex == caretIndex) {
                            drawCaret(canvas, x, letterY);
                        }
                    }
                }
                else {
                    // Other words, and the last word even when it has Chinese, draw at natural
                    // letter width, and the gap share is added once after the whole word.
                    for (int letterIndex = 0; letterIndex < word.length(); letterIndex++) {
                        String letter = String.valueOf(word.charAt(letterIndex));
                        TextPaint letterPaint;
                        if (getSpanStyle(charIndex) != normalStyle) {
                            if (getSpanStyle(charIndex) == boldStyle) {
                                letterPaint = boldPaint;
                            } else if (getSpanStyle(charIndex) == italicStyle) {
                                letterPaint = italicPaint;
                            } else if (getSpanStyle(charIndex) == boldItalicStyle) {
                                letterPaint = boldItalicPaint;
                            } else {
                                letterPaint = originalPaint;
                            }
                        } else {
                            letterPaint = originalPaint;
                        }
                        float letterWidth = Layout.getDesiredWidth(letter, letterPaint);
                        float letterY = baseline;
                        canvas.drawText(letter, x, letterY, letterPaint);
                        x += letterWidth;
                        charIndex += 1;
                        if (charIndex == caretIndex) {
                            drawCaret(canvas, x, letterY);
                        }
                    }
                    x += actualSpacing;
                }
            }
        } else {
            // With no Latin letter, the surplus is divided among length - 1 gaps and added after
            // every character; for example, 30 px over 7 characters gives 5 px each.
            float actualSpacing = (lineWidth - lineTextWidth) / (lineText.length() - 1);
            for (int letterIndex = 0; letterIndex < lineText.length(); letterIndex++) {
                String symbol = String.valueOf(lineText.charAt(letterIndex));

                TextPaint letterPaint;
                if (getSpanStyle(charIndex) != normalStyle) {
                    if (getSpanStyle(charIndex) == boldStyle) {
                        letterPaint = boldPaint;
                    } else if (getSpanStyle(charIndex) == italicStyle) {
                        letterPaint = italicPaint;
                    } else if (getSpanStyle(charIndex) == boldItalicStyle) {
                        letterPaint = boldItalicPaint;
                    } else {
                        letterPaint = originalPaint;
                    }
                } else {
                    letterPaint = originalPaint;
                }

                float symbolWidth = Layout.getDesiredWidth(symbol, letterPaint);
                float symbolY = baseline;
                canvas.drawText(symbol, x, symbolY, letterPaint);
                x += symbolWidth + actualSpacing;

                charIndex += 1;
                if (charIndex == caretIndex) {
                    drawCaret(canvas, x, symbolY);
                }
            }
        }
    }

    /**
     * Draws every Layout line from the top padding down, stepping the baseline by one line height.
     * Only lines that end by wrapping and are not the last line are justified.
     */
    private void drawJustifiedText(Canvas canvas) {
        TextPaint originalPaint = getPaint();
        // getPaint returns the view's own paint, so the current text colour and drawable state are
        // applied to it here, before the style paints copy it.
        originalPaint.setColor(getCurrentTextColor());
        originalPaint.drawableState = getDrawableState();
        TextPaint boldPaint = new TextPaint(originalPaint);
        TextPaint italicPaint = new TextPaint(originalPaint);
        TextPaint boldItalicPaint = new TextPaint(originalPaint);
        if (spanned) {
            boldPaint.setFakeBoldText(true);
            italicPaint.setTextSkewX(-0.5f);
            boldItalicPaint.setFakeBoldText(true);
            boldItalicPaint.setTextSkewX(-0.5f);
        }

        String text = getText().toString();
        // The first baseline is approximated as top padding plus text size rather than read from
        // the Layout.
        int baseline = (int) (getPaddingTop() + getTextSize());

        Layout layout = getLayout();
        for (int lineIndex = 0; lineIndex < layout.getLineCount(); lineIndex++) {
            int start = layout.getLineStart(lineIndex);
            int end = layout.getLineEnd(lineIndex);
            // A justified line counts the space that it appends to its last word, or drops the
            // trailing spaces that split removes, so each line starts again at its own index.
            charIndex = start;
            String line = text.substring(start, end);
            // Width is measured with the normal paint, even if some characters later draw with the
            // bold paint.
            float lineTextWidth = Layout.getDesiredWidth(text, start, end, getPaint());

            // True for a line that ends by wrapping; a line ending in a newline, or an empty line,
            // goes to the plain left-aligned branch.
            if (endsWithoutNewline(line)) {
                if (lineIndex == layout.getLineCount() - 1) {
                    // The last line is drawn without justification
                    float x = getPaddingLeft();
                    for (int letterIndex = 0; letterIndex < line.length(); letterIndex++) {
                        String letter = String.valueOf(line.charAt(letterIndex));

                        TextPaint letterPaint;
                        if (getSpanStyle(charIndex) != normalStyle) {
                            if (getSpanStyle(charIndex) == boldStyle) {
                                letterPaint = boldPaint;
                            } else if (getSpanStyle(charIndex) == italicStyle) {
                                letterPaint = italicPaint;
                            } else if (getSpanStyle(charIndex) == boldItalicStyle) {
                                letterPaint = boldItalicPaint;
                            } else {
                                letterPaint = originalPaint;
                            }
                        } else {
                            letterPaint = originalPaint;
                        }

                        float letterWidth = Layout.getDesiredWidth(letter, letterPaint);
                        float letterY = baseline;
                        canvas.drawText(letter, x, letterY, letterPaint);
                        x += letterWidth;
                        charIndex += 1;
                        if (charIndex == caretIndex) {
                            drawCaret(canvas, x, letterY);
                        }
                    }
                } else {
                    drawJustifiedLine(canvas, lineIndex, line, lineTextWidth, baseline);
                }
            } else {
                // Paragraph-ending lines are drawn at natural width from the left padding, with no
                // extra spacing.
                float x = getPaddingLeft();
                for (int letterIndex = 0; letterIndex < line.length(); letterIndex++) {
                    String letter = String.valueOf(line.charAt(letterIndex));

                    TextPaint letterPaint;
                    if (getSpanStyle(charIndex) != normalStyle) {
                        if (getSpanStyle(charIndex) == boldStyle) {
                            letterPaint = boldPaint;
                        } else if (getSpanStyle(charIndex) == italicStyle) {
                            letterPaint = italicPaint;
                        } else if (getSpanStyle(charIndex) == boldItalicStyle) {
                            letterPaint = boldItalicPaint;
                        } else {
                            letterPaint = originalPaint;
                        }
                    } else {
                        letterPaint = originalPaint;
                    }

                    float letterWidth = Layout.getDesiredWidth(letter, letterPaint);
                    float letterY = baseline;
                    canvas.drawText(letter, x, letterY, letterPaint);
                    x += letterWidth;
                    charIndex += 1;
                    if (charIndex == caretIndex) {
                        drawCaret(canvas, x, letterY);
                    }
                }
            }
            baseline += getLineHeight();
        }
    }

    /**
     * Top gravity matches the custom drawing, which always starts at the top padding.
     */
    private void init() {
        if (textJustify) {
            setGravity(Gravity.TOP);
        }
        setCursorVisible(true);
        setTextIsSelectable(true);
    }

    /**
     * matches() must cover the whole string, so the leading and trailing .* let a single ASCII
     * letter anywhere make it true.
     */
    private boolean containsLatin(String s) {
        String regex = ".*[a-zA-Z]+.*";
        return Pattern.compile(regex).matcher(s).matches();
    }

    /**
     * The same whole-string match, over the CJK ideograph range U+4E00 to U+9FA5.
     */
    private boolean containsChinese(String s) {
        String regex = ".*[\\u4e00-\\u9fa5]+.*";
        return Pattern.compile(regex).matcher(s).matches();
    }

    /**
     * False for an empty string; otherwise true unless the last character is a newline.
     */
    private boolean endsWithoutNewline(String line) {
        if (line.length() == 0) {
            return false;
        } else {
            return line.charAt(line.length() -1) != '\n';
        }
    }

    // Style of the character at the given index, from the bold and italic ranges (bounds exclusive)
    private short getSpanStyle(int charIndex) {
        boolean isBold = false, isItalic = false;
        if (boldRanges.size() > 0) {
            for (int[] boldRange : boldRanges) {
                if (charIndex > boldRange[0] && charIndex < boldRange[1]) {
                    isBold = true;
                    break;
                }
            }
        }
        if (italicRanges.size() > 0) {
            for (int[] italicRange : italicRanges) {
                if (charIndex > italicRange[0] && charIndex < italicRange[1]) {
                    isItalic = true;
                    break;
                }
            }
        }

        // A character inside both a bold and an italic range gets the combined code.
        if (isBold) {
            if (isItalic) {
                return boldItalicStyle;
            } else {
                return boldStyle;
            }
        } else if (isItalic) {
            return italicStyle;
        } else {
            return normalStyle;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Log.d("JustifiedEditText", "onDraw");

        // Unjustified mode, which applies while focused, leaves all drawing to EditText.
        if (!textJustify) {
            super.onDraw(canvas);
        } else {
            caretIndex = getSelectionStart();
            // Relies on the measured width, so it is only valid after measurement;
            // drawJustifiedLine reads the result.
            lineWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
            drawJustifiedText(canvas);
        }
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        // Focused views use stock EditText drawing and unfocused ones draw justified; the flag is
        // set before super so any redraw sees the new mode.
        textJustify = !focused;
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
    }

    public void setSpanned(boolean flag) {
        spanned = flag;
    }

    /**
     * Takes effect on the next draw, and the next focus change overwrites it.
     */
    public void setTextJustify(boolean flag) {
        textJustify = flag;
    }

    // Each span is "<B|I>seprate<start>seprate<end>"
    public void setTextSpan(ArrayList<String> spans) {
        // Replaces rather than adds: both range lists are cleared before the new spans are parsed.
        textSpans = spans;
        boldRanges.clear();
        italicRanges.clear();
        for (String span : textSpans) {
            String[] spanSet = span.split("seprate");
            if (spanSet[0].equals("B")) {
                int[] boldSet = {Integer.parseInt(spanSet[1]) - 1, Integer.parseInt(spanSet[2])};
                boldRanges.add(boldSet);
            } else if (spanSet[0].equals("I")) {
                int[] italicSet = {Integer.parseInt(spanSet[1]) - 1, Integer.parseInt(spanSet[2])};
                italicRanges.add(italicSet);
            }
        }
    }
}
