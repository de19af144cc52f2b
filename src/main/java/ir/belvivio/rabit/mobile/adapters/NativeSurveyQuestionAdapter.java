/*
 * Builds every question of one survey page as Android views inside a LinearLayout, with one cached
 * holder per element position. It uses the RecyclerView.Adapter methods but calls them itself.
 * Each holder type turns one kind of element into widgets, restores saved answers from the page's
 * JSON, reports its answer as a Jackson ObjectNode and checks its own rules. Visibility conditions
 * are JavaScript expressions run on one shared script engine, whose global bindings are rebuilt
 * from every holder's current answers before each check. Once every holder has reported that it is
 * bound, the page's scroll view and bottom navigation are shown.
 */
package ir.belvivio.rabit.mobile.adapters;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.RecyclerView;

import com.chivorn.smartmaterialspinner.SmartMaterialSpinner;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.radiobutton.MaterialRadioButton;
import com.tooltip.Tooltip;

import ir.hamsaa.persiandatepicker.Listener;
import ir.hamsaa.persiandatepicker.PersianDatePickerDialog;
import ir.hamsaa.persiandatepicker.util.PersianCalendar;
import ir.belvivio.rabit.mobile.R;
import ir.belvivio.rabit.mobile.fragments.NativeSurveyPageStepperFragment;
import ir.belvivio.rabit.mobile.survey.QuestionViewException;
import ir.belvivio.rabit.mobile.survey.model.CheckErrorsMode;
import ir.belvivio.rabit.mobile.survey.model.Choice;
import ir.belvivio.rabit.mobile.survey.model.Column;
import ir.belvivio.rabit.mobile.survey.model.Element;
import ir.belvivio.rabit.mobile.survey.model.Item;
import ir.belvivio.rabit.mobile.survey.model.Page;
import ir.belvivio.rabit.mobile.survey.model.Row;
import ir.belvivio.rabit.mobile.survey.model.Validator;
import ir.belvivio.rabit.mobile.survey.model.VisibilityAttribute;
import ir.belvivio.rabit.mobile.survey.util.ExpressionUtil;
import ir.belvivio.rabit.mobile.ui.DigitSurveyImageGetter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;

import javax.script.ScriptContext;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;

import org.acra.ACRA;
import org.sufficientlysecure.htmltextview.HtmlTextView;

public class NativeSurveyQuestionAdapter extends RecyclerView.Adapter<NativeSurveyQuestionAdapter.NativeQuestionViewHolder> {

    private final LayoutInflater layoutInflater;
    private Context context;
    private final int baseQuestionNumber;
    private List<Element> elementList;
    /**
     * Top-level holders keyed by element position, which is also the view type. The map keeps
     * insertion order and the keys run 0..n-1, so the loops that call get(i) for i below size()
     * visit the questions in page order. Holders nested in panels and matrices are not stored
     * here.
     */
    private Map<Integer, NativeQuestionViewHolder> viewHolders;
    private ScrollView scrollView_Questions;
    private Handler handler = new Handler();
    /**
     * Counts top-level holders whose binding listener has fired; checkFooterVisibility compares it
     * with the element count.
     */
    private int bindedHolders = 0;
    private final Page page;
    private final LinearLayout questionsLayout;
    private ProgressDialog progressDialog;
    private final NativeSurveyPageStepperFragment stepperFragment;

    private ScriptEngineManager factory = new ScriptEngineManager();
    /**
     * One engine per adapter, so all visibility and expression checks on this page share one
     * global scope. That scope is cleared and refilled before each check.
     */
    private ScriptEngine engine = factory.getEngineByName("js");

    /**
     * Creating the adapter also builds the page. Each element gets a holder, is bound and is added
     * to questionsLayout, in order. Holders bind synchronously here, so their saved values are
     * already restored when the constructor returns.
     */
    public NativeSurveyQuestionAdapter(List<Element> elementList, Page page, LinearLayout questionsLayout, ScrollView scrollView_Questions, Context context, int baseQuestionNumber, NativeSurveyPageStepperFragment stepperFragment) {
        this.elementList = elementList;
        this.questionsLayout = questionsLayout;
        this.scrollView_Questions = scrollView_Questions;
        this.context = context;
        this.page = page;
        this.baseQuestionNumber = baseQuestionNumber;
        this.stepperFragment = stepperFragment;
        ExpressionUtil.initScriptEngine(engine);
        viewHolders = new LinkedHashMap<>();
        layoutInflater = LayoutInflater.from(context);
        // View type equals position, matching getItemViewType, so every element gets its own
        // cached holder.
        int viewType = 0;
        viewHolders.clear();
        // Clears views left from any earlier build, so a page is never shown twice.
        questionsLayout.removeAllViews();
        for (Element ignored : elementList) {
            // onCreateViewHolder registers the binding listener before onBindViewHolder runs. The
            // holder's fireHolderBinded call during binding therefore reaches that listener and
            // restores the saved answer.
            NativeQuestionViewHolder viewHolder = onCreateViewHolder(null, viewType);
            onBindViewHolder(viewHolder, viewType);
            questionsLayout.addView(viewHolder.itemView);
            viewType = viewType + 1;
        }
        // Visibility runs before numbering because fireQuestionNumberChecker numbers only the
        // holders that are visible.
        fireVisibilityChecker();
        fireQuestionNumberChecker();
    }

    /**
     * Maps both Arabic-Indic (U+0660..U+0669) and Extended Arabic-Indic (U+06F0..U+06F9) digits to
     * ASCII, so stored answers and script variables always use 0-9. Other characters pass through
     * unchanged. For example, the Extended Arabic-Indic digits for 1, 4 and 0 become "140".
     */
    private static String persianDigitToEnglishDigit(String persianText) {
        return persianText.replace("\u0661", "1").replace("\u06f1", "1").replace("\u0662", "2").replace("\u06f2", "2").replace("\u0663", "3").replace("\u06f3", "3").replace("\u0664", "4").replace("\u06f4", "4").replace("\u0665", "5").replace("\u06f5", "5").replace("\u0666", "6").replace("\u06f6", "6").replace("\u0667", "7").replace("\u06f7", "7").replace("\u0668", "8").replace("\u06f8", "8").replace("\u0669", "9").replace("\u06f9", "9").replace("\u06f0", "0").replace("\u0660", "0");
    }

    @Override
    @NonNull
    public NativeQuestionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Returning the cached holder keeps one holder per position, so repeated calls do not
        // inflate views again.
        if (viewHolders.containsKey(viewType)) {
            return viewHolders.get(viewType);
        }
        // Every holder starts from the same card layout; getItemViewHolder picks the subclass from
        // the element type.
        NativeQuestionViewHolder viewHolder = getItemViewHolder(layoutInflater.inflate(getItemResourceLayout(viewType), null, false), getElementList().get(viewType));
        viewHolders.put(viewType, viewHolder);
        // Runs when the holder reports that its widgets exist. It loads any saved page answers
        // into them, then counts the holder toward the footer check.
        viewHolder.addBindingListener(() -> {
            try {
                // Saved answers are restored only when the page has a non-empty value object. Each
                // holder reads its own key from that object.
                if (page.getValue() != null && page.getValue().size() > 0) {
                    viewHolder.onBindValue(page.getValue());
                }
            } catch (Exception e) {
                ACRA.getErrorReporter().handleException(e);
                e.printStackTrace();
            }
            // Incremented even when the restore threw; otherwise one bad answer would keep the
            // navigation hidden.
            bindedHolders++;
            checkFooterVisibility();
        });
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull NativeQuestionViewHolder holder, int position) {
        Element element = getElementList().get(position);
        try {
            // Binding errors are reported and swallowed. A holder that throws before
            // fireHolderBinded never increments bindedHolders.
            holder.onBindViewHolder(element, position);
        } catch (Exception e) {
            ACRA.getErrorReporter().handleException(e);
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return getElementList().size();
    }

    @Override
    public long getItemId(int position) {
        // Uses the element's own id rather than the position.
        return getElementList().get(position).getId();
    }

    /**
     * Picks the holder class by element type, ignoring case. Any type not listed, including a
     * null-free unknown name, gets SimpleQuestionViewHolder, which shows only the title. Nested
     * panels and matrix cells also come through here, so a new type added here works at every
     * level.
     */
    public NativeQuestionViewHolder getItemViewHolder(View view, Element element) {
        Log.e("NoriElements", element.getName());
        Log.e("NoriElements", element.getType());
        if (element.getType().equalsIgnoreCase("text")) {
            return new TextQuestionViewHolder(element, view);
        }
        if (element.getType().equalsIgnoreCase("multipletext")) {
            return new MultipleTextQuestionViewHolder(element, view);
        }
        if (element.getType().equalsIgnoreCase("radiogroup")) {
            return new RadioGroupQuestionViewHolder(element, view);
        }
        if (element.getType().equalsIgnoreCase("checkbox")) {
            return new CheckBoxQuestionViewHolder(element, view);
        }
        if (element.getType().equalsIgnoreCase("dropdown")) {
            return new DropDownQuestionViewHolder(element, view);
        }
        if (element.getType().equalsIgnoreCase("comment")) {
            return new CommentQuestionViewHolder(element, view);
        }
        if (element.getType().equalsIgnoreCase("rating")) {
            return new RateQuestionViewHolder(element, view);
        }
        if (element.getType().equalsIgnoreCase("panel")) {
            return new PanelQuestionViewHolder(element, view);
        }
        if (element.getType().equalsIgnoreCase("paneldynamic")) {
            return new DynamicPanelQuestionViewHolder(element, view);
        }
        if (element.getType().equalsIgnoreCase("matrix")) {
            return new MatrixQuestionViewHolder(element, view);
        }
        if (element.getType().equalsIgnoreCase("matrixdropdown")) {
            return new MatrixDropdownQuestionViewHolder(element, view);
        }
        if (element.getType().equalsIgnoreCase("matrixdynamic")) {
            return new MatrixDynamicQuestionViewHolder(element, view);
        }
        if (element.getType().equalsIgnoreCase("file")) {
            return new ChoseFileQuestionViewHolder(element, view);
        }
        if (element.getType().equalsIgnoreCase("html")) {
            return new HtmlQuestionViewHolder(element, view);
        }
        return new SimpleQuestionViewHolder(element, view);
    }

    public List<Element> getElementList() {
        // Created lazily so that getItemCount and the other callers never see null.
        if (elementList == null) {
            elementList = new ArrayList<>();
        }
        return elementList;
    }

    /**
     * Returns true at once for a hidden page. Otherwise it refreshes visibility so that only
     * currently visible questions are checked. It stops at the first visible holder that fails,
     * scrolls to that holder and returns false. Later questions keep whatever error state they had
     * before.
     */
    public boolean verify() {
        if (!page.isVisible()) return true;
        fireVisibilityChecker();
        for (int i = 0; i < viewHolders.size(); i++) {
            NativeQuestionViewHolder nativeQuestionViewHolder = viewHolders.get(i);
            if (nativeQuestionViewHolder.visible) {
                if (!nativeQuestionViewHolder.verifyHolder()) {
                    // Scrolls to the card's top inside questionsLayout, so the error text shown by
                    // verifyHolder comes into view.
                    scrollView_Questions.smoothScrollTo(0, nativeQuestionViewHolder.itemView.getTop());
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Merges the answers of visible holders into one object in page order. A hidden page yields
     * null rather than an empty object. Hidden holders and holders without an answer add nothing.
     */
    public ObjectNode getValue() {
        if (!page.isVisible()) return null;
        ObjectNode jsonNodes = new ObjectNode(JsonNodeFactory.instance);
        for (int i = 0; i < viewHolders.size(); i++) {
            NativeQuestionViewHolder nativeQuestionViewHolder = viewHolders.get(i);
            if (nativeQuestionViewHolder.visible) {
                ObjectNode value = nativeQuestionViewHolder.getValue();
                if (value != null)
                    jsonNodes.setAll(value);
            }
        }
        return jsonNodes;
    }

    /**
     * Acts only once every top-level element has reported binding. For example, with 5 elements,
     * the fifth binding call reveals the page, and the earlier four do nothing.
     */
    public void checkFooterVisibility() {
        if (bindedHolders == getElementList().size()) {
            fireVisibilityChecker();
            // The bottom navigation is enabled 500 ms later on the main-thread handler. The
            // questions become visible straight away.
            handler.postDelayed(() -> stepperFragment.getStepperLayout().setShowBottomNavigation(true), 500);
            scrollView_Questions.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rebuilds the script scope from scratch, then re-evaluates every top-level holder's
     * visibleIf. Holders reach nested questions through their own checkVisibility overrides.
     */
    public void fireVisibilityChecker() {
        // Clearing first drops variables from earlier runs, such as those for removed dynamic
        // rows, so they cannot satisfy a condition any more.
        engine.getBindings(ScriptContext.GLOBAL_SCOPE).clear();
        for (int i = 0; i < viewHolders.size(); i++) {
            NativeQuestionViewHolder questionViewHolder = viewHolders.get(i);
            List<VisibilityAttribute> attributes = questionViewHolder.getAttributes();
            if (attributes != null) {
                for (VisibilityAttribute visibilityAttribute : attributes) {
                    // Hidden or empty questions still define their variable, usually as "", so
                    // expressions that mention them evaluate instead of failing on an undefined
                    // name.
                    engine.getContext().setAttribute(visibilityAttribute.getName(), visibilityAttribute.getValue(), ScriptContext.GLOBAL_SCOPE);
                }
            }
        }
        // Page-level values are written after the question values, so a global entry with the same
        // name overrides a question's variable.
        if (page.getGlobalScriptContext() != null) {
            for (Map.Entry<String, Object> entry : page.getGlobalScriptContext().entrySet()) {
                engine.getContext().setAttribute(entry.getKey(), entry.getValue(), ScriptContext.GLOBAL_SCOPE);
            }
        }
        // Evaluated only after all variables are set, so a condition can refer to a question that
        // comes later on the page.
        for (int i = 0; i < viewHolders.size(); i++) {
            NativeQuestionViewHolder questionViewHolder = viewHolders.get(i);
            questionViewHolder.checkVisibility();
        }
    }

    /**
     * Builds the same bindings as the method above but re-evaluates only the given holder.
     */
    public void fireVisibilityChecker(NativeQuestionViewHolder holder) {
        engine.getBindings(ScriptContext.GLOBAL_SCOPE).clear();
        for (int i = 0; i < viewHolders.size(); i++) {
            NativeQuestionViewHolder questionViewHolder = viewHolders.get(i);
            List<VisibilityAttribute> attributes = questionViewHolder.getAttributes();
            if (attributes != null) {
                for (VisibilityAttribute visibilityAttribute : attributes) {
                    engine.getContext().setAttribute(visibilityAttribute.getName(), visibilityAttribute.getValue(), ScriptContext.GLOBAL_SCOPE);
                }
            }
        }
        if (page.getGlobalScriptContext() != null) {
            for (Map.Entry<String, Object> entry : page.getGlobalScriptContext().entrySet()) {
                engine.getContext().setAttribute(entry.getKey(), entry.getValue(), ScriptContext.GLOBAL_SCOPE);
            }
        }
        holder.checkVisibility();
    }

    /**
     * Hands out consecutive numbers to visible holders only. Each holder stores the number it
     * receives and displays that number plus one. For example, with baseQuestionNumber 4 and
     * holders visible, hidden, visible, the first shows "5. ", the hidden one is skipped and the
     * third shows "6. ".
     */
    private void fireQuestionNumberChecker() {
        int questionNumber = baseQuestionNumber;
        for (int i = 0; i < viewHolders.size(); i++) {
            NativeQuestionViewHolder questionViewHolder = viewHolders.get(i);
            if (questionViewHolder.visible) {
                questionNumber = questionViewHolder.setQuestionNumber(questionNumber);
            }
        }
    }

    /**
     * Returns the stored number of the last visible holder, which is one less than the number it
     * displays. In the example above the result is 5. When no holder is visible, the result is
     * baseQuestionNumber + 1.
     */
    public int getLastQuestionNumber() {
        int questionNumber = baseQuestionNumber + 1;
        for (int i = 0; i < viewHolders.size(); i++) {
            NativeQuestionViewHolder questionViewHolder = viewHolders.get(i);
            if (questionViewHolder.visible) {
                questionNumber = questionViewHolder.questionNumber;
            }
        }
        return questionNumber;
    }

    @Override
    public int getItemViewType(int position) {
        // Position doubles as view type so that each element maps to its own entry in viewHolders.
        return position;
    }

    /**
     * Evaluates a visibleIf or validator expression on the shared engine. The caller must have
     * filled the bindings first, normally through fireVisibilityChecker.
     */
    private boolean checkCondition(String expression) {
        if (expression != null && !expression.isEmpty()) {
            try {
                // The result counts as true only when its string form is "true", ignoring case, so
                // a numeric result such as 1 counts as false.
                return Boolean.parseBoolean(engine.eval(expression).toString());
            } catch (Exception e) {
                Log.e("Kaveh", "checkCondition: " + expression);
                Log.e("Kaveh", "Exception: " + e.getMessage());
                ACRA.getErrorReporter().handleException(new Exception("error in check visibleIf: " + expression));
                e.printStackTrace();
                // Any failure, including a null result whose toString throws, is reported with the
                // expression text and treated as false, which hides the question or fails the
                // validator.
                return false;
            }
        }
        // A missing or empty expression imposes no condition.
        return true;
    }

    /**
     * Every top-level holder uses the same outer card layout, whatever its view type.
     */
    protected int getItemResourceLayout(int viewType) {
        return R.layout.native_survey_question_main;
    }

    /**
     * Replaces typing with a picker for the special input types. For those types the field gets
     * TYPE_NULL and opens a dialog on click, and the dialog writes formatted text back into the
     * field. A null or unknown type leaves the EditText as plain text.
     */
    private void initInputType(String inputType, EditText question_txt, Context context) {
        if (inputType == null)
            return;
        if (inputType.equalsIgnoreCase("number")) {
            // Allows decimals, so "2.5" can be entered, and the numeric validator parses it as a
            // double.
            question_txt.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        } else if (inputType.equalsIgnoreCase("date")) {
            question_txt.setInputType(InputType.TYPE_NULL);
            question_txt.setClickable(true);
            // The listener updates this same Calendar, so reopening the picker starts at the date
            // chosen last.
            final Calendar myCalendar = Calendar.getInstance();
            DatePickerDialog.OnDateSetListener date = (view, year, monthOfYear, dayOfMonth) -> {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                // Dates are written as US month/day/year. For example, 5 March 2021 becomes
                // "03/05/2021"; monthOfYear is zero-based, and Calendar.MONTH expects exactly
                // that.
                String myFormat = "MM/dd/yyyy";
                SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
                question_txt.setText(sdf.format(myCalendar.getTime()));

            };
            question_txt.setOnClickListener(v -> new DatePickerDialog(context, date, myCalendar.get(Calendar.YEAR),
                    myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH)).show());
        } else if (inputType.equalsIgnoreCase("date-jalali")) {
            question_txt.setInputType(InputType.TYPE_NULL);
            question_txt.setClickable(true);
            // The Persian picker only offers years 1300 to 1400.
            PersianDatePickerDialog datePickerDialog = new PersianDatePickerDialog(context)
                    .setMinYear(1300)
                    .setMaxYear(1400)
                    .setPositiveButtonString("باشه")
                    .setNegativeButton("بیخیال")
                    .setTodayButton("امروز")
                    .setTodayButtonVisible(true)
                    .setActionTextColor(Color.GRAY)
                    .setListener(new Listener() {
                        @Override
                        public void onDateSelected(PersianCalendar persianCalendar) {
                            // Writes year/month/day with the month and day padded to two digits,
                            // for example 1399/07/05. String.format uses the default locale, which
                            // may produce non-ASCII digits, so the text is normalized afterwards.
                            question_txt.setText(persianDigitToEnglishDigit(persianCalendar.getPersianYear() + "/" + String.format("%02d", persianCalendar.getPersianMonth()) + "/" + String.format("%02d", persianCalendar.getPersianDay())));
                        }

                        @Override
                        public void onDisimised() {

                        }
                    });
            question_txt.setOnClickListener(view -> {
                try {
                    String currentDate = question_txt.getText().toString();
                    PersianCalendar initDate = new PersianCalendar();
                    // Opens the picker at the date already in the field. Empty or malformed text
                    // throws and is ignored, so the dialog keeps its previous start date.
                    initDate.setPersianDate(Integer.parseInt(currentDate.split("/")[0]), Integer.parseInt(currentDate.split("/")[1]), Integer.parseInt(currentDate.split("/")[2]));
                    datePickerDialog.setInitDate(initDate);
                } catch (Exception ignored) {
                }
                datePickerDialog.show();
            });
        } else if (inputType.equalsIgnoreCase("time")) {
            question_txt.setInputType(InputType.TYPE_NULL);
            question_txt.setClickable(true);
            final Calendar myCalendar = Calendar.getInstance();
            // The hour is 0-23 and neither part is padded, so 9:05 PM is stored as "21:5 " with a
            // trailing space.
            TimePickerDialog.OnTimeSetListener time = (timePicker, hourOfDay, minute) -> question_txt.setText(hourOfDay + ":" + minute + " ");
            TimePickerDialog timePickerDialog = new TimePickerDialog(context, time, myCalendar.get(Calendar.HOUR_OF_DAY),
                    myCalendar.get(Calendar.MINUTE), false);
            question_txt.setOnClickListener(v -> timePickerDialog.show());
        } else if (inputType.equalsIgnoreCase("color")) {
            question_txt.setInputType(InputType.TYPE_NULL);
            question_txt.setClickable(true);

            // Both picking a color and pressing OK write it as #RRGGBB. Masking with 0xFFFFFF
            // drops alpha, so 0xFF336699 becomes "#336699".
            AlertDialog build = ColorPickerDialogBuilder.with(context).setTitle("Choose color").wheelType(ColorPickerView.WHEEL_TYPE.FLOWER).density(12).setOnColorSelectedListener(selectedColor -> question_txt.setText(String.format("#%06X", 0xFFFFFF & selectedColor))).setPositiveButton("ok", (dialog, selectedColor, allColors) -> question_txt.setText(String.format("#%06X", 0xFFFFFF & selectedColor))).setNegativeButton("cancel", (dialog, which) -> {

            }).build();
            question_txt.setOnClickListener(view -> build.show());
        }
    }

    /**
     * Makes a value usable inside a script variable name. Whitespace and dots become underscores
     * and double quotes are removed, so "a b.c" becomes "a_b_c". Null passes through.
     */
    public String getCleanName(String name) {
        if (name == null) return null;
        return name.replaceAll("\\s", "_").replaceAll("\\.", "_").replaceAll("\"", "");
    }

    /**
     * A radio button with no margins, the survey text color, and unchecked at first.
     */
    public MaterialRadioButton newRadioButton() {
        MaterialRadioButton radioButton = new MaterialRadioButton(context);
        ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, 0, 0);
        radioButton.setLayoutParams(layoutParams);
        radioButton.setTextColor(context.getResources().getColor(R.color.native_survey_text_color));
        radioButton.setChecked(false);
        return radioButton;
    }

    /**
     * The check-box counterpart of newRadioButton, with the same margins and color.
     */
    public MaterialCheckBox newCheckBox() {
        MaterialCheckBox checkBox = new MaterialCheckBox(context);
        ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, 0, 0);
        checkBox.setLayoutParams(layoutParams);
        checkBox.setTextColor(context.getResources().getColor(R.color.native_survey_text_color));
        checkBox.setChecked(false);
        return checkBox;
    }

    /**
     * Base of every question view. Binding runs once. It sets the title and help, sets the
     * starting visibility, then calls the subclass's obBindHolder, which builds the widgets and
     * must call fireHolderBinded. Subclasses supply their answer as JSON, answer-specific checks,
     * and script variables through getAttributes.
     */
    public abstract class NativeQuestionViewHolder extends RecyclerView.ViewHolder {

        protected final View itemView;
        protected final Element element;
        /**
         * Read by the adapter to decide numbering, validation and inclusion in getValue. Hidden
         * questions contribute no answer.
         */
        protected boolean visible = true;
        /**
         * Guards onBindViewHolder so that rebinding never adds a second set of widgets.
         */
        private boolean binded = false;
        private MaterialCardView view;
        protected TextView question_number;
        protected TextView question_title;
        protected TextView question_error;
        protected ImageView imageView_help;
        protected LinearLayout main_layout;
        /**
         * The last number handed in by setQuestionNumber, which is one less than the displayed
         * number.
         */
        private int questionNumber;
        /**
         * A set, so adding the same listener twice still fires it only once per binding.
         */
        private Set<ViewHolderBindingListener> bindingListeners = new LinkedHashSet<>();

        public NativeQuestionViewHolder(Element element, @NonNull View itemView) {
            super(itemView);
            this.element = element;
            this.itemView = itemView;
            question_number = itemView.findViewById(R.id.question_number);
            question_title = itemView.findViewById(R.id.question_title);
            question_error = itemView.findViewById(R.id.question_error);
            imageView_help = itemView.findViewById(R.id.imageView_help);
            main_layout = itemView.findViewById(R.id.main_layout);
            view = itemView.findViewById(R.id.question_relativeLayout);
            InputMethodManager imm = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(question_title, InputMethodManager.SHOW_IMPLICIT);
            imm.hideSoftInputFromWindow(question_title.getWindowToken(), 0);
        }

        abstract boolean obBindHolder();

        /**
         * Returns false, and does nothing, when the holder is already bound. Dynamic panels call
         * this again for every row each time a row is added and rely on that guard.
         */
        public boolean onBindViewHolder(Element element, int position) {
            if (binded) return false;
            binded = true;

            // Required questions get a "* " prefix in the title.
            question_title.setText((element.getIsRequired() ? "* " : "") + element.getTitle());

            if (element.getHelp() != null && element.getHelp().length() > 0) {
                imageView_help.setVisibility(View.VISIBLE);
                initHelpTooltip();
            }
            // An element with a visibleIf starts hidden until the first visibility check evaluates
            // it. An element marked not visible also starts hidden.
            if (!element.getVisible() || (element.getVisibleIf() != null && !element.getVisibleIf().isEmpty())) {
                setVisibility(false);
            } else {
                setVisibility(true);
            }

            return obBindHolder();
        }

        abstract void onBindValue(ObjectNode objectNode);

        abstract ObjectNode getValue();

        abstract QuestionViewException verify();

        /**
         * Stores the given number, displays it plus one, and returns the next number to hand out.
         * For example, 2 stores 2, shows "3. " and returns 3.
         */
        public int setQuestionNumber(int questionNumber) {
            this.questionNumber = questionNumber;
            question_number.setText((this.questionNumber + 1) + ". ");
            return this.questionNumber + 1;
        }

        /**
         * Shows the element's help text when the help icon is tapped; tapping the tooltip again
         * dismisses it.
         */
        private void initHelpTooltip() {
            Tooltip tooltip = new Tooltip.Builder(imageView_help)
                    .setText(element.getHelp())
                    .setBackgroundColor(context.getResources().getColor(R.color.colorPrimary))
                    .setTextColor(context.getResources().getColor(R.color.text_color))
                    .setCancelable(true)
                    .setDismissOnClick(true)
                    .setPadding(20f)
                    .setTextSize(22f)
                    .setTypeface(question_title.getTypeface())
                    .build();
            imageView_help.setOnClickListener(v -> tooltip.show());
        }

        public Element getElement() {
            return element;
        }

        /**
         * Hidden questions get GONE plus zero size and margins, so they take no space in the
         * layout. Showing restores wrap-content height with 10-pixel vertical and 3-pixel side
         * margins.
         */
        public void setVisibility(boolean isVisible) {
            visible = isVisible;
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) itemView.getLayoutParams();
            // Before the view is attached it has no layout params, so fresh ones are created for
            // setLayoutParams below.
            if (layoutParams == null)
                layoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (isVisible) {
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.topMargin = 10;
                layoutParams.bottomMargin = 10;
                layoutParams.leftMargin = 3;
                layoutParams.rightMargin = 3;
                itemView.setVisibility(View.VISIBLE);
            } else {
                itemView.setVisibility(View.GONE);
                layoutParams.height = 0;
                layoutParams.width = 0;
                layoutParams.topMargin = 0;
                layoutParams.bottomMargin = 0;
            }
            itemView.setLayoutParams(layoutParams);
        }

        abstract public List<VisibilityAttribute> getAttributes();

        /**
         * Clears the old error, then gathers at most two messages: one from the subclass's verify
         * and one from the first failing validator. It shows them one per line and returns false
         * if either exists.
         */
        protected boolean verifyHolder() {
            question_error.setVisibility(View.GONE);
            List<QuestionViewException> exceptions = new LinkedList<>();
            QuestionViewException verify = verify();
            if (verify != null) {
                exceptions.add(verify);
            }
            QuestionViewException validators = checkValidators();
            if (validators != null) {
                exceptions.add(validators);
            }
            if (!exceptions.isEmpty()) {
                StringBuilder message = new StringBuilder();
                for (int i = 0; i < exceptions.size(); i++) {
                    QuestionViewException exception = exceptions.get(i);
                    message.append(exception.getMessage());
                    if (i < exceptions.size() - 1) {
                        message.append("\n");
                    }
                }
                question_error.setText(message.toString());
                question_error.setVisibility(View.VISIBLE);
                return false;
            }
            return true;
        }

        /**
         * Runs the element's declared validators against its current answer and returns an error
         * for the first one that fails, with the text built from the title. A holder whose
         * getValue is null, because it is hidden or unanswered, passes every validator; emptiness
         * is left to the required check.
         */
        protected QuestionViewException checkValidators() {
            ObjectNode objectNode = getValue();
            if (objectNode != null) {
                if (getElement().getValidators() != null) {
                    // JSON value of this element's own key. For a text question it is a TextNode,
                    // whose toString includes the quotes that checkValidator strips.
                    JsonNode value = objectNode.get(getElement().getName());
                    for (Validator validator : getElement().getValidators()) {
                        // Answer-count validators apply only to checkbox questions, because only
                        // those produce an array. On other types they are skipped.
                        if (getElement().getType().equalsIgnoreCase("checkbox") || !validator.getType().equalsIgnoreCase("answercount")) {
                            if (!checkValidator(validator, value)) {
                                return new QuestionViewException(validator.getText(getElement().getTitle()));
                            }
                        }
                    }
                }
                // Elements with items, such as multiple text, nest their answers under their name;
                // this loop checks each item's own validators.
                if (getElement().getItems() != null) {
                    ObjectNode items = (ObjectNode) objectNode.get(getElement().getName());
                    for (Item item : getElement().getItems()) {
                        JsonNode value = items.get(item.getName());
                        // Items the user left empty are absent from the JSON and are not
                        // validated.
                        if (item.getValidators() != null && value != null)
                            for (Validator validator : item.getValidators()) {
                                if (!validator.getType().equalsIgnoreCase("answercount")) {
                                    if (!checkValidator(validator, value)) {
                                        return new QuestionViewException(validator.getText(item.getTitle()));
                                    }
                                }
                            }
                    }
                }
            }
            return null;
        }

        /**
         * Checks one validator against a JSON value and returns true for unknown validator types.
         * For string checks the value's toString has its double quotes removed first, so the
         * TextNode "\"12\"" is tested as 12.
         */
        private boolean checkValidator(Validator validator, Object value) {
            if (validator.getType().equalsIgnoreCase("numeric")) {
                try {
                    double numberValue = Double.parseDouble(String.valueOf(value).replaceAll("\"", ""));
                    // With only a minimum the check is value >= min. With only a maximum it is
                    // value <= max. With both, the value must lie between them inclusive, so 5
                    // passes min 1 max 5. With neither, any number passes.
                    if (validator.getMaxValue() == null && validator.getMinValue() != null && numberValue >= validator.getMinValue()) {
                        return true;
                    } else if (validator.getMaxValue() != null && numberValue <= validator.getMaxValue() && validator.getMinValue() == null) {
                        return true;
                    } else return (validator.getMinValue() == null || numberValue >= validator.getMinValue()) && (validator.getMaxValue() == null || numberValue <= validator.getMaxValue());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Text that is not a number, for example "abc", makes parseDouble throw, so the
                // check fails.
                return false;
            } else if (validator.getType().equalsIgnoreCase("text")) {
                try {
                    String testValue = String.valueOf(value).replaceAll("\"", "");
                    // A zero limit means no limit. With min 2 and max 5, "a" fails, "abcdef" fails
                    // and "abc" passes.
                    if (validator.getMaxLength() > 0 && testValue.length() > validator.getMaxLength() || validator.getMinLength() > 0 && testValue.length() < validator.getMinLength()) {
                        return false;
                    }
                    // When digits are not allowed, any digit anywhere fails: "abc1" is rejected
                    // and "abc" is accepted.
                    return validator.getAllowDigits() || !testValue.matches(".*\\d.*");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            } else if (validator.getType().equalsIgnoreCase("regex")) {
                try {
                    // String.matches needs the whole text to match, so the regex "\d+" accepts
                    // "123" but rejects "a123". A malformed regex throws, and the check fails.
                    if (String.valueOf(value).replaceAll("\"", "").matches(validator.getRegex())) {
                        return true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            } else if (validator.getType().equalsIgnoreCase("email")) {
                try {
                    String email = String.valueOf(value).replaceAll("\"", "");
                    Matcher matcher = Validator.VALID_EMAIL_ADDRESS_REGEX.matcher(email);
                    // find() accepts a match anywhere in the text rather than requiring the whole
                    // string.
                    return matcher.find();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            } else if (validator.getType().equalsIgnoreCase("answercount")) {
                try {
                    // The count is inclusive at both ends. With min 1 and max 2, three selected
                    // choices fail. A value that is not an array fails through the cast exception.
                    ArrayNode items = (ArrayNode) value;
                    return items.size() >= validator.getMinCount() && items.size() <= validator.getMaxCount();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            } else if (validator.getType().equalsIgnoreCase("expression")) {
                try {
                    // Rebuilds the script bindings so the expression sees current answers, which
                    // also re-evaluates visibility for the whole page.
                    fireVisibilityChecker();
                    return checkCondition(validator.getExpression());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }
            // Validator types not listed above always pass.
            return true;
        }

        public ViewGroup getView() {
            return view;
        }

        public void addBindingListener(ViewHolderBindingListener viewHolderBindingListener) {
            bindingListeners.add(viewHolderBindingListener);
        }

        public void removeBindingListener(ViewHolderBindingListener viewHolderBindingListener) {
            bindingListeners.remove(viewHolderBindingListener);
        }

        /**
         * Tells listeners that this holder's widgets exist. The adapter and parent panels count
         * these calls to know when binding has finished.
         */
        public void fireHolderBinded() {
            for (ViewHolderBindingListener viewHolderBindingListener : bindingListeners) {
                viewHolderBindingListener.holderBinded();
            }
        }

        /**
         * Shows the holder only if its visibleIf evaluates true, and shows it when there is no
         * visibleIf. The script bindings must already be filled.
         */
        public void checkVisibility() {
            boolean wasVisible = visible;
            boolean isVisible = true;
            if (getElement().getVisibleIf() != null && !getElement().getVisibleIf().isEmpty()) {
                isVisible = checkCondition(getElement().getVisibleIf());
            }
            setVisibility(isVisible);
            // A change in visibility changes numbering and the variables other conditions see,
            // because hidden questions report an empty value. Numbering is redone and the whole
            // page is checked again, so dependent questions react.
            if (isVisible != wasVisible) {
                fireQuestionNumberChecker();
                fireVisibilityChecker();
            }
        }

        /**
         * Evaluates an expression supplied by the caller instead of the element's own. Dynamic
         * panels use it to pass a row-specific form of the condition. Holders whose element has no
         * visibleIf are left as they are.
         */
        public void checkVisibility(String visibleIf) {
            if (getElement().getVisibleIf() == null || getElement().getVisibleIf().isEmpty()) {
                return;
            }
            boolean isVisible = checkCondition(visibleIf);
            final boolean wasVisible = visible;
            setVisibility(isVisible);
            if (isVisible != wasVisible) {
                fireQuestionNumberChecker();
                fireVisibilityChecker();
            }
        }
    }

    /**
     * Fallback for element types the adapter does not know: it shows only the title, answers
     * nothing and never fails validation.
     */
    public class SimpleQuestionViewHolder extends NativeQuestionViewHolder {

        public SimpleQuestionViewHolder(Element element, @NonNull View itemView) {
            super(element, itemView);
        }

        @Override
        boolean obBindHolder() {
                fireHolderBinded();
                return true;
        }

        @Override
        void onBindValue(ObjectNode objectNode) {

        }

        @Override
        ObjectNode getValue() {
            return null;
        }

        @Override
        QuestionViewException verify() {
            return null;
        }

        @Override
        public List<VisibilityAttribute> getAttributes() {
            return null;
        }
    }

    /**
     * Single-line text question. The answer is the field text with digits converted to ASCII,
     * stored under the element name.
     */
    public class TextQuestionViewHolder extends NativeQuestionViewHolder {
        EditText question_txt;

        public TextQuestionViewHolder(Element element, @NonNull View itemView) {
            super(element, itemView);
        }

        @Override
        boolean obBindHolder() {
            View main = layoutInflater.inflate(R.layout.native_survey_question_text, null, false);
            question_txt = main.findViewById(R.id.question_txt);
            if (element.getPlaceHolder() != null) {
                question_txt.setHint(element.getPlaceHolder());
            }
            if (getElement().getDefaultValue() != null) {
                // Default values may arrive as JSON text with quotes, which are stripped before
                // being shown.
                question_txt.setText(getElement().getDefaultValue().toString().replace("\"", ""));
            }
            main_layout.addView(main);
            initInputType(element.getInputType(), question_txt, itemView.getContext());
            // Losing focus is treated as a value change. Visibility is re-evaluated, and in
            // onValueChanged mode the question is validated at once.
            question_txt.setOnFocusChangeListener((v, hasFocus) -> {
                if (!hasFocus) {
                    getOuterAdapter().fireVisibilityChecker();
                    if (getOuterAdapter().page.getCheckErrorsMode().equals(CheckErrorsMode.onValueChanged)) {
                        verifyHolder();
                    }
                }
            });
            if (getElement().isReadOnly()) {
                // Read-only elements keep their text but cannot be edited.
                question_txt.setEnabled(false);
            }
            fireHolderBinded();
            return true;
        }

        @Override
        void onBindValue(ObjectNode objectNode) {
            // asText gives the value without JSON quotes; a missing key leaves the current text,
            // including any default, untouched.
            JsonNode value = objectNode.get(getElement().getName());
            if (value != null) {
                question_txt.setText(value.asText());
            }
        }

        @Override
        QuestionViewException verify() {
            if (getElement().getIsRequired()) {
                if (question_txt.getText() == null || question_txt.getText().toString().isEmpty()) {
                    return QuestionViewException.IS_REQUIRED;
                }
                return null;
            } else {
                return null;
            }
        }

        @Override
        ObjectNode getValue() {
            if (!visible) return null;
            if (question_txt.getText() == null || question_txt.getText().toString().isEmpty())
                return null;
            ObjectNode objectNode = new ObjectNode(JsonNodeFactory.instance);
            objectNode.put(getElement().getName(), persianDigitToEnglishDigit(question_txt.getText().toString()));
            return objectNode;
        }

        @Override
        public List<VisibilityAttribute> getAttributes() {
            if (visible && question_txt.getText() != null && !question_txt.getText().toString().isEmpty())
                return new ArrayList<>(Arrays.asList(new VisibilityAttribute(getElement().getCleanName(), persianDigitToEnglishDigit(question_txt.getText().toString()))));
            else {
                return new ArrayList<>(Arrays.asList(new VisibilityAttribute(getElement().getCleanName(), "")));
            }
        }

        private NativeSurveyQuestionAdapter getOuterAdapter() {
            return NativeSurveyQuestionAdapter.this;
        }
    }

    /**
     * Several labelled text fields, one for each element item, answered as a nested object under
     * the element name.
     */
    public class MultipleTextQuestionViewHolder extends NativeQuestionViewHolder {
        /**
         * Kept in item order, so index i here belongs to getElement().getItems().get(i).
         */
        List<EditText> editTexts = new LinkedList<>();

        public MultipleTextQuestionViewHolder(Element element, @NonNull View itemView) {
            super(element, itemView);
        }

        @Override
        boolean obBindHolder() {
            for (Item item : element.getItems()) {
                View main = layoutInflater.inflate(R.layout.native_survey_question_text, null, false);
                EditText question_txt = main.findViewById(R.id.question_txt);
                if (item.getPlaceHolder() != null) {
                    question_txt.setHint(item.getPlaceHolder());
                }
                TextView item_title = main.findViewById(R.id.item_title);
                item_title.setVisibility(View.VISIBLE);
                item_title.setText(item.getTitle());
                main_layout.addView(main);
                editTexts.add(question_txt);
                initInputType(item.getInputType(), question_txt, itemView.getContext());
                question_txt.setOnFocusChangeListener((v, hasFocus) -> {
                    if (!hasFocus) {
                        getOuterAdapter().fireVisibilityChecker();
                        if (getOuterAdapter().page.getCheckErrorsMode().equals(CheckErrorsMode.onValueChanged)) {
                            verifyHolder();
                        }
                    }
                });
                if (getElement().isReadOnly()) {
                    question_txt.setEnabled(false);
                }
            }
            fireHolderBinded();
            return true;
        }

        @Override
        void onBindValue(ObjectNode objectNode) {
            // Reads the nested object and fills each field whose item key is present.
            ObjectNode oNode = (ObjectNode) objectNode.get(getElement().getName());
            if (oNode != null)
                for (int i = 0; i < getElement().getItems().size(); i++) {
                    Item item = getElement().getItems().get(i);
                    JsonNode value = oNode.get(item.getName());
                    if (value != null) {
                        editTexts.get(i).setText(value.asText());
                    }
                }
        }

        @Override
        QuestionViewException verify() {
            if (getElement().getIsRequired()) {
                boolean has_value = false;
                for (EditText question_txt : editTexts) {
                    if (!(question_txt.getText() == null || question_txt.getText().toString().isEmpty()))
                        has_value = true;
                }
                if (!has_value)
                    return QuestionViewException.IS_REQUIRED;
            }
            int i = 0;
            for (Item item : getElement().getItems()) {
                if (item.getIsRequired()) {
                    if (editTexts.get(i).getText() == null || editTexts.get(i).getText().toString().isEmpty()) {
                        return QuestionViewException.IS_REQUIRED;
                    }
                }
                i++;
            }
            return null;
        }

        @Override
        ObjectNode getValue() {
            if (!visible) return null;
            boolean has_value = false;
            ObjectNode objectNode = new ObjectNode(JsonNodeFactory.instance);
            ObjectNode oNode = objectNode.putObject(getElement().getName());
            int index = 0;
            for (EditText question_txt : editTexts) {
                if (!(question_txt.getText() == null || question_txt.getText().toString().isEmpty())) {
                    has_value = true;
                    ObjectNode value = new ObjectNode(JsonNodeFactory.instance);
                    value.put(getElement().getItems().get(index).getName(), persianDigitToEnglishDigit(question_txt.getText().toString()));
                    oNode.setAll(value);
                }
                index++;
            }
            if (has_value) {
                return objectNode;
            }
            return null;
        }

        @Override
        public List<VisibilityAttribute> getAttributes() {
            List<VisibilityAttribute> attributes = new LinkedList<>();
            int index = 0;
            for (EditText question_txt : editTexts) {
                if (visible && question_txt.getText() != null && !question_txt.getText().toString().isEmpty()) {
                    attributes.add(new VisibilityAttribute(element.getCleanName() + "__" + element.getItems().get(index).getCleanName(), persianDigitToEnglishDigit(question_txt.getText().toString())));
                } else {
                    attributes.add(new VisibilityAttribute(element.getCleanName() + "__" + element.getItems().get(index).getCleanName(), ""));
                }
                index++;
            }
            return attributes;
        }

        private NativeSurveyQuestionAdapter getOuterAdapter() {
            return NativeSurveyQuestionAdapter.this;
        }
    }

    /**
     * Multi-line text question. It works like the single-line one but has no input types or
     * default value.
     */
    public class CommentQuestionViewHolder extends NativeQuestionViewHolder {
        EditText question_txt;

        public CommentQuestionViewHolder(Element element, @NonNull View itemView) {
            super(element, itemView);
        }

        @Override
        boolean obBindHolder() {
            View main = layoutInflater.inflate(R.layout.native_survey_question_comment, null, false);
            // The comment layout's root view is itself the EditText.
            question_txt = (EditText) main;
            if (element.getPlaceHolder() != null) {
                question_txt.setHint(element.getPlaceHolder());
            }
            main_layout.addView(main);
            question_txt.setOnFocusChangeListener((v, hasFocus) -> {
                if (!hasFocus) {
                    getOuterAdapter().fireVisibilityChecker();
                    if (getOuterAdapter().page.getCheckErrorsMode().equals(CheckErrorsMode.onValueChanged)) {
                        verifyHolder();
                    }
                }
            });
            if (getElement().isReadOnly()) {
                question_txt.setEnabled(false);
            }
            fireHolderBinded();
            return true;
        }

        @Override
        void onBindValue(ObjectNode objectNode) {
            JsonNode value = objectNode.get(getElement().getName());
            if (value != null) {
                question_txt.setText(value.asText());
            }
        }

        @Override
        QuestionViewException verify() {
            if (getElement().getIsRequired()) {
                if (question_txt.getText() == null || question_txt.getText().toString().isEmpty()) {
                    return QuestionViewException.IS_REQUIRED;
                }
                return null;
            } else {
                return null;
            }
        }

        @Override
        ObjectNode getValue() {
            if (!visible) return null;
            if (question_txt.getText() == null || question_txt.getText().toString().isEmpty())
                return null;
            ObjectNode objectNode = new ObjectNode(JsonNodeFactory.instance);
            objectNode.put(getElement().getName(), persianDigitToEnglishDigit(question_txt.getText().toString()));
            return objectNode;
        }

        @Override
        public List<VisibilityAttribute> getAttributes() {
            if (visible && question_txt.getText() != null && !question_txt.getText().toString().isEmpty())
                return new ArrayList<>(Arrays.asList(new VisibilityAttribute(getElement().getCleanName(), persianDigitToEnglishDigit(question_txt.getText().toString()))));
            else {
                return new ArrayList<>(Arrays.asList(new VisibilityAttribute(getElement().getCleanName(), "")));
            }
        }

        private NativeSurveyQuestionAdapter getOuterAdapter() {
            return NativeSurveyQuestionAdapter.this;
        }
    }

    /**
     * Single-choice question with an optional "other" choice backed by a text field. The answer is
     * the chosen choice's value, or for other either the typed text or "other" plus a separate
     * "-Comment" key.
     */
    public class RadioGroupQuestionViewHolder extends NativeQuestionViewHolder {
        List<MaterialRadioButton> radioButtons = new LinkedList<>();
        MaterialRadioButton otherButton;
        EditText otherEditText;
        /**
         * The button last reported as checked. verify uses it for the required check, and hiding a
         * checked choice resets it to null.
         */
        MaterialRadioButton checkedButton;

        public RadioGroupQuestionViewHolder(Element element, @NonNull View itemView) {
            super(element, itemView);
        }

        @Override
        boolean obBindHolder() {
            RadioGroup radioGroup = new RadioGroup(itemView.getContext());
            int id = 0;
            for (Choice choice : element.getChoices()) {
                MaterialRadioButton radioButton = newRadioButton();
                radioButton.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                // Ids follow choice order from 0.
                radioButton.setId(id++);
                // Fires on both check and uncheck, so visibility and validation react to every
                // change.
                radioButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    if (isChecked) {
                        checkedButton = radioButton;
                        if (otherButton != null) {
                            otherButton.setChecked(false);
                        }
                    }
                    getOuterAdapter().fireVisibilityChecker();
                    if (getOuterAdapter().page.getCheckErrorsMode().equals(CheckErrorsMode.onValueChanged)) {
                        verifyHolder();
                    }
                });
                radioButton.setText(choice.getText());
                radioGroup.addView(radioButton);
                // Choices with their own condition start hidden until checkItemVisibility
                // evaluates them.
                if (choice.getVisibleIf() != null && !choice.getVisibleIf().isEmpty()) {
                    radioButton.setVisibility(View.GONE);
                }
                radioButtons.add(radioButton);
                if (getElement().isReadOnly()) {
                    radioButton.setEnabled(false);
                }
            }
            main_layout.addView(radioGroup);
            // The other field stays hidden until the other button is checked.
            if (element.getHasOther()) {
                View main = layoutInflater.inflate(R.layout.native_survey_question_text, null, false);
                main.setVisibility(View.GONE);
                otherEditText = main.findViewById(R.id.question_txt);
                otherEditText.setOnFocusChangeListener((v, hasFocus) -> {
                    if (!hasFocus) {
                        getOuterAdapter().fireVisibilityChecker();
                        if (getOuterAdapter().page.getCheckErrorsMode().equals(CheckErrorsMode.onValueChanged)) {
                            verifyHolder();
                        }
                    }
                });
                otherButton = newRadioButton();
                otherButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    if (isChecked) {
                        checkedButton = otherButton;
                        main.setVisibility(View.VISIBLE);
                        getOuterAdapter().fireVisibilityChecker();
                        if (getOuterAdapter().page.getCheckErrorsMode().equals(CheckErrorsMode.onValueChanged)) {
                            verifyHolder();
                        }
                    } else {
                        main.setVisibility(View.GONE);
                    }
                });
                otherButton.setText(element.getOtherText());
                radioGroup.addView(otherButton);
                // The other button is appended last, after the choices, so index i below choice
                // count still maps to choice i.
                radioButtons.add(otherButton);
                main_layout.addView(main);
                if (getElement().isReadOnly()) {
                    otherButton.setEnabled(false);
                }
            }
            fireHolderBinded();
            return true;
        }

        @Override
        void onBindValue(ObjectNode objectNode) {
            JsonNode value = objectNode.get(getElement().getName());
            if (value != null) {
                boolean isSelected = false;
                for (int i = 0; i < getElement().getChoices().size(); i++) {
                    if (getElement().getChoices().get(i).getValue().equals(value.toString().replace("\"", ""))) {
                        radioButtons.get(i).setChecked(true);
                        isSelected = true;
                        break;
                    }
                }
                if (!getElement().isStoreOthersAsComment()) {
                    if (!isSelected) {
                        otherEditText.setText(value.asText());
                        otherButton.setChecked(true);
                    }
                }
                // With storeOthersAsComment the saved answer is "other" and the typed text lives
                // under "<name>-Comment".
                JsonNode commentNode = objectNode.get(getElement().getName() + "-Comment");
                if (commentNode != null) {
                    if (otherButton != null) {
                        otherEditText.setText(commentNode.asText());
                        otherButton.setChecked(true);
                    }
                }
            }
        }

        @Override
        QuestionViewException verify() {
            if (getElement().getIsRequired()) {
                if (checkedButton == null) {
                    return QuestionViewException.IS_REQUIRED;
                }
            }
            if (otherButton != null && checkedButton == otherButton) {
                if (otherEditText.getText() == null || otherEditText.getText().toString().isEmpty()) {
                    return QuestionViewException.IS_REQUIRED;
                }
            }
            return null;
        }

        @Override
        ObjectNode getValue() {
            if (!visible) return null;
            String value = getVal();
            if (value == null) return null;
            ObjectNode objectNode = new ObjectNode(JsonNodeFactory.instance);
            objectNode.put(getElement().getName(), value);
            if (otherButton != null && otherButton.isChecked() && getElement().isStoreOthersAsComment()) {
                objectNode.put(getElement().getName() + "-Comment", persianDigitToEnglishDigit(otherEditText.getText().toString()));
            }
            return objectNode;
        }

        @Override
        public List<VisibilityAttribute> getAttributes() {
            if (getElement().getName().equals("76")) {
                Log.e("kaveh", "76");
            }
            String value = getVal();
            if (visible && value != null)
                return new ArrayList<>(Arrays.asList(new VisibilityAttribute(getElement().getCleanName(), value)));
            else {
                return new ArrayList<>(Arrays.asList(new VisibilityAttribute(getElement().getCleanName(), "")));
            }
        }

        /**
         * Returns the answer as text: "other" or the typed text when other is checked, else the
         * value of the first checked choice, else null.
         */
        private String getVal() {
            if (otherButton != null && otherButton.isChecked()) {
                if (getElement().isStoreOthersAsComment()) {
                    return "other";
                } else {
                    return persianDigitToEnglishDigit(otherEditText.getText().toString());
                }
            } else {
                for (int i = 0; i < getElement().getChoices().size(); i++) {
                    Choice choice = getElement().getChoices().get(i);
                    MaterialRadioButton rd_button = radioButtons.get(i);
                    if (rd_button.isChecked()) {
                        return choice.getValue();
                    }
                }
            }
            return null;
        }

        @Override
        public void checkVisibility() {
            super.checkVisibility();
            checkItemVisibility();
        }

        @Override
        public void checkVisibility(String visibleIf) {
            super.checkVisibility(visibleIf);
            checkItemVisibility();
        }

        /**
         * Hides choices whose visibleIf is false and unchecks them, so a hidden choice can never
         * remain the answer.
         */
        private void checkItemVisibility() {
            int id = 0;
            for (Choice choice : element.getChoices()) {
                boolean isVisible = true;
                if (choice.getVisibleIf() != null && !choice.getVisibleIf().isEmpty()) {
                    isVisible = checkCondition(choice.getVisibleIf());
                }
                radioButtons.get(id).setVisibility(isVisible ? View.VISIBLE : View.GONE);
                if (!isVisible) {
                    if (radioButtons.get(id).isChecked()) {
                        checkedButton = null;
                    }
                    radioButtons.get(id).setChecked(false);
                }
                id = id + 1;
            }
        }

        private NativeSurveyQuestionAdapter getOuterAdapter() {
            return NativeSurveyQuestionAdapter.this;
        }
    }

    /**
     * Multiple-choice question. The answer is a JSON array of the checked choice values, with the
     * other option working as it does for radio groups.
     */
    public class CheckBoxQuestionViewHolder extends NativeQuestionViewHolder {
        List<CheckBox> checkBoxes = new LinkedList<>();
        private CheckBox otherButton;
        private EditText otherEditText;
        /**
         * Reused and rebuilt on every getSelectedValues call; insertion order follows the choices,
         * with the other entry last.
         */
        private Set<String> selectedValues = new LinkedHashSet<>();

        public CheckBoxQuestionViewHolder(Element element, @NonNull View itemView) {
            super(element, itemView);
        }

        @Override
        boolean obBindHolder() {
            // A RadioGroup is used only as a vertical container. It enforces single selection only
            // for RadioButton children, so check boxes can still be checked together.
            RadioGroup radioGroup = new RadioGroup(itemView.getContext());
            for (Choice choice : element.getChoices()) {
                MaterialCheckBox checkBox = newCheckBox();
                checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    getOuterAdapter().fireVisibilityChecker();
                    if (getOuterAdapter().page.getCheckErrorsMode().equals(CheckErrorsMode.onValueChanged)) {
                        verifyHolder();
                    }
                });
                checkBox.setText(choice.getText());
                radioGroup.addView(checkBox);
                checkBoxes.add(checkBox);
                if (getElement().isReadOnly()) {
                    checkBox.setEnabled(false);
                }
            }
            main_layout.addView(radioGroup);
            if (element.getHasOther()) {
                View main = layoutInflater.inflate(R.layout.native_survey_question_text, null, false);
                main.setVisibility(View.GONE);
                otherEditText = main.findViewById(R.id.question_txt);
                otherButton = newCheckBox();
                otherButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    if (isChecked) {
                        main.setVisibility(View.VISIBLE);
                    } else {
                        main.setVisibility(View.GONE);
                    }
                    getOuterAdapter().fireVisibilityChecker();
                    if (getOuterAdapter().page.getCheckErrorsMode().equals(CheckErrorsMode.onValueChanged)) {
                        verifyHolder();
                    }
                });
                otherButton.setText(element.getOtherText());
                radioGroup.addView(otherButton);
                main_layout.addView(main);
                if (getElement().isReadOnly()) {
                    otherButton.setEnabled(false);
                }
            }
            fireHolderBinded();
            return true;
        }

        @Override
        void onBindValue(ObjectNode objectNode) {
            JsonNode nodes = objectNode.get(getElement().getName());
            if (nodes != null) {
                for (int i = 0; i < nodes.size(); i++) {
                    JsonNode value = nodes.get(i);
                    boolean isSelected = false;
                    for (int j = 0; j < getElement().getChoices().size(); j++) {
                        if (getElement().getChoices().get(j).getValue().equals(value.toString().replace("\"", ""))) {
                            checkBoxes.get(j).setChecked(true);
                            isSelected = true;
                            break;
                        }
                    }
                    if (otherButton != null && !getElement().isStoreOthersAsComment()) {
                        if (!isSelected) {
                            otherEditText.setText(value.asText());
                            otherButton.setChecked(true);
                        }
                    }
                }
                JsonNode commentNode = objectNode.get(getElement().getName() + "-Comment");
                if (commentNode != null) {
                    if (otherButton != null) {
                        otherEditText.setText(commentNode.asText());
                        otherButton.setChecked(true);
                    }
                }
            }
        }

        @Override
        QuestionViewException verify() {
            Set<String> values = getSelectedValues();
            if (getElement().getIsRequired()) {
                if (values.isEmpty()) {
                    return QuestionViewException.IS_REQUIRED;
                }
            }
            if (otherButton != null && otherButton.isChecked()) {
                if (otherEditText.getText() == null || otherEditText.getText().toString().isEmpty()) {
                    return QuestionViewException.IS_REQUIRED;
                }
            }
            return null;
        }

        @Override
        ObjectNode getValue() {
            if (!visible) return null;
            Set<String> values = getSelectedValues();
            if (values.isEmpty()) return null;
            ObjectNode objectNode = new ObjectNode(JsonNodeFactory.instance);
            ArrayNode nodes = objectNode.putArray(getElement().getName());
            for (String value : values) {
                nodes.add(value);
            }
            if (otherButton != null && otherButton.isChecked()) {
                if (getElement().isStoreOthersAsComment()) {
                    objectNode.put(getElement().getName() + "-Comment", persianDigitToEnglishDigit(otherEditText.getText().toString()));
                }
            }
            return objectNode;
        }

        @Override
        public List<VisibilityAttribute> getAttributes() {
            Set<String> values = getSelectedValues();
            if (values.isEmpty()) {
                return new ArrayList<>(Arrays.asList(new VisibilityAttribute(getElement().getCleanName(), "")));
            } else {
                List<String> sortValues = new ArrayList<>(values);
                Collections.sort(sortValues);
                String selectedValue = "";
                for (int i = 0; i < sortValues.size(); i++) {
                    selectedValue += getCleanName(sortValues.get(i));
                    if (i < sortValues.size() - 1) {
                        selectedValue += "__";
                    }
                }
                return new ArrayList<>(Arrays.asList(new VisibilityAttribute(getElement().getCleanName(), selectedValue)));
            }
        }

        @Override
        public void checkVisibility() {
            super.checkVisibility();
            checkItemVisibility();
        }

        @Override
        public void checkVisibility(String visibleIf) {
            super.checkVisibility(visibleIf);
            checkItemVisibility();
        }

        /**
         * Unchecks choices whose condition is false, which also removes them from the answer.
         */
        private void checkItemVisibility() {
            int id = 0;
            for (Choice choice : element.getChoices()) {
                boolean isVisible = true;
                if (choice.getVisibleIf() != null && !choice.getVisibleIf().isEmpty()) {
                    isVisible = checkCondition(choice.getVisibleIf());
                }
                checkBoxes.get(id).setVisibility(isVisible ? View.VISIBLE : View.GONE);
                if (!isVisible) {
                    checkBoxes.get(id).setChecked(false);
                }
                id = id + 1;
            }
        }

        /**
         * Typed other text is added only when it is not empty. With storeOthersAsComment, a
         * checked other box always adds "other".
         */
        public Set<String> getSelectedValues() {
            selectedValues.clear();
            int id = 0;
            for (CheckBox checkBox : checkBoxes) {
                if (checkBox.isChecked()) {
                    selectedValues.add(getElement().getChoices().get(id).getValue());
                }
                id = id + 1;
            }
            if (otherButton != null && otherButton.isChecked()) {
                if (getElement().isStoreOthersAsComment()) {
                    selectedValues.add("other");
                } else {
                    if (!otherEditText.getText().toString().isEmpty()) {
                        selectedValues.add(persianDigitToEnglishDigit(otherEditText.getText().toString()));
                    }
                }
            }
            return selectedValues;
        }

        private NativeSurveyQuestionAdapter getOuterAdapter() {
            return NativeSurveyQuestionAdapter.this;
        }
    }

    /**
     * Single-choice drop-down question. Its spinner list is a placeholder, then the element's
     * choices, then an optional other entry that reveals a text field.
     */
    public class DropDownQuestionViewHolder extends NativeQuestionViewHolder {

        private SmartMaterialSpinner materialSpinner;
        /**
         * The spinner's list: index 0 is the placeholder, choice i sits at index i + 1, and other,
         * if present, is at the last index. With 3 choices and other, index 0 is the placeholder,
         * 1 to 3 are the choices and 4 is other.
         */
        List<Choice> choices;
        private View otherView;
        private EditText otherEditText;
        private boolean otherSelected = false;

        public DropDownQuestionViewHolder(Element element, @NonNull View itemView) {
            super(element, itemView);
        }

        @Override
        boolean obBindHolder() {
            View main = layoutInflater.inflate(R.layout.native_survey_question_dropdown, null, false);
            materialSpinner = (SmartMaterialSpinner) main;
            materialSpinner.setHint("لطفا انتخاب کنید");
            main_layout.addView(main);
            choices = new LinkedList<>();
            choices.add(new Choice("لطفا انتخاب کنید"));
            choices.addAll(element.getChoices());
            if (element.getHasOther()) {
                choices.add(new Choice(element.getOtherText()));
                otherView = layoutInflater.inflate(R.layout.native_survey_question_text, null, false);
                otherView.setVisibility(View.GONE);
                otherEditText = otherView.findViewById(R.id.question_txt);
                main_layout.addView(otherView);
            }
            materialSpinner.setItem(choices);
            // Resets the other state on every selection, then sets it again only when the last
            // entry is other.
            materialSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    otherSelected = false;
                    if (otherView != null) {
                        otherView.setVisibility(View.GONE);
                    }
                    if (element.getHasOther() && position == choices.size() - 1) {
                        otherSelected = true;
                        if (otherView != null) {
                            otherView.setVisibility(View.VISIBLE);
                        }
                    }
                    fireVisibilityChecker();
                    if (page.getCheckErrorsMode().equals(CheckErrorsMode.onValueChanged)) {
                        verifyHolder();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            if (getElement().isReadOnly()) {
                materialSpinner.setEnabled(false);
            }
            fireHolderBinded();
            return true;
        }

        @Override
        void onBindValue(ObjectNode objectNode) {
            JsonNode value = objectNode.get(getElement().getName());
            if (value != null) {
                boolean isSelected = false;
                for (int i = 0; i < getElement().getChoices().size(); i++) {
                    Choice choice = getElement().getChoices().get(i);
                    if (choice.getValue().equals(value.toString().replace("\"", ""))) {
                        materialSpinner.setSelection(i + 1);
                        isSelected = true;
                        break;
                    }
                }
                if (!getElement().isStoreOthersAsComment()) {
                    if (!isSelected) {
                        otherEditText.setText(value.asText());
                        materialSpinner.setSelection(choices.size() - 1);
                    }
                }
                JsonNode commentNode = objectNode.get(getElement().getName() + "-Comment");
                if (commentNode != null) {
                    // The comment text is restored only when the saved value is "other".
                    if (getElement().getHasOther() && value.toString().replace("\"", "").equals("other")) {
                        otherEditText.setText(commentNode.asText());
                        materialSpinner.setSelection(choices.size() - 1);
                        if (otherView != null) {
                            otherView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }

        @Override
        QuestionViewException verify() {
            String value = getVal();
            if (getElement().getIsRequired()) {
                if (value == null) {
                    return QuestionViewException.IS_REQUIRED;
                }
            }
            if (otherSelected && (otherEditText.getText() == null || otherEditText.getText().toString().isEmpty())) {
                return QuestionViewException.IS_REQUIRED;
            }
            return null;
        }

        @Override
        ObjectNode getValue() {
            if (!visible) return null;
            String value = getVal();
            if (value == null) return null;
            ObjectNode objectNode = new ObjectNode(JsonNodeFactory.instance);
            objectNode.put(getElement().getName(), value);
            if (getElement().getHasOther() && otherSelected) {
                if (getElement().isStoreOthersAsComment()) {
                    objectNode.put(getElement().getName() + "-Comment", persianDigitToEnglishDigit(otherEditText.getText().toString()));
                }
            }
            return objectNode;
        }

        @Override
        public List<VisibilityAttribute> getAttributes() {
            String value = getVal();
            if (value == null) {
                return new ArrayList<>(Arrays.asList(new VisibilityAttribute(getElement().getCleanName(), "")));
            } else {
                return new ArrayList<>(Arrays.asList(new VisibilityAttribute(getElement().getCleanName(), value)));
            }
        }

        private String getVal() {
            // Position 0, the placeholder, and no selection both give null.
            if (materialSpinner.getSelectedItem() == null) return null;
            String value = null;
            if (element.getHasOther() && materialSpinner.getSelectedItemPosition() == choices.size() - 1) {
                if (getElement().isStoreOthersAsComment()) {
                    value = "other";
                } else {
                    value = persianDigitToEnglishDigit(otherEditText.getText().toString());
                }
            } else if (materialSpinner.getSelectedItemPosition() > 0) {
                value = choices.get(materialSpinner.getSelectedItemPosition()).getValue();
            }
            return value;
        }
    }

    /**
     * Rating question shown as a row of single-selection chips, one per rate value.
     */
    public class RateQuestionViewHolder extends NativeQuestionViewHolder {

        List<Chip> chips = new LinkedList<>();
        private String value = null;

        public RateQuestionViewHolder(Element element, @NonNull View itemView) {
            super(element, itemView);
        }

        @Override
        boolean obBindHolder() {
            HorizontalScrollView horizontalScrollView = (HorizontalScrollView) layoutInflater.inflate(R.layout.native_survey_question_rate_group, null, false);
            ChipGroup chipGroup = (ChipGroup) horizontalScrollView.getChildAt(0);
            // Selection is required, so once a chip is chosen it cannot be unchecked back to no
            // answer.
            chipGroup.setSelectionRequired(true);
            chipGroup.setSingleSelection(true);
            LinkedList<Row> rateValues = element.getRateValues();
            int id = 0;
            for (Row rate : rateValues) {
                Chip chip = (Chip) layoutInflater.inflate(R.layout.native_survey_question_rate, null, false);
                // Chip ids equal their rate value index, which lets the change listener look up
                // the value by checkedId.
                chip.setId(id++);
                chip.setText(rate.getText());
                chipGroup.addView(chip);
                chips.add(chip);
                if (getElement().isReadOnly()) {
                    chip.setEnabled(false);
                }
            }
            main_layout.addView(horizontalScrollView);
            chipGroup.setOnCheckedChangeListener((group, checkedId) -> {
                value = rateValues.get(checkedId).getValue();
                getOuterAdapter().fireVisibilityChecker();
                if (getOuterAdapter().page.getCheckErrorsMode().equals(CheckErrorsMode.onValueChanged)) {
                    verifyHolder();
                }
            });
            fireHolderBinded();
            return true;
        }

        @Override
        void onBindValue(ObjectNode objectNode) {
            JsonNode value = objectNode.get(getElement().getName());
            if (value != null) {
                for (int i = 0; i < getElement().getRateValues().size(); i++) {
                    Row rate = getElement().getRateValues().get(i);
                    if (rate.getValue().equals(value.toString().replace("\"", ""))) {
                        chips.get(i).setChecked(true);
                        break;
                    }
                }
            }
        }

        @Override
        QuestionViewException verify() {
            if (getElement().getIsRequired()) {
                if (value == null) {
                    return QuestionViewException.IS_REQUIRED;
                }
            }
            return null;
        }

        @Override
        ObjectNode getValue() {
            if (!visible) return null;
            if (value == null) return null;
            ObjectNode objectNode = new ObjectNode(JsonNodeFactory.instance);
            objectNode.put(getElement().getName(), value);
            return objectNode;
        }

        @Override
        public List<VisibilityAttribute> getAttributes() {
            if (visible && value != null) {
                return new ArrayList<>(Arrays.asList(new VisibilityAttribute(getElement().getCleanName(), value)));
            } else {
                return new ArrayList<>(Arrays.asList(new VisibilityAttribute(getElement().getCleanName(), "")));
            }
        }

        private NativeSurveyQuestionAdapter getOuterAdapter() {
            return NativeSurveyQuestionAdapter.this;
        }
    }

    /**
     * Groups child questions in one card. Children answer, validate and expose variables as if
     * they sat directly on the page, under their own names.
     */
    public class PanelQuestionViewHolder extends NativeQuestionViewHolder {

        private List<NativeQuestionViewHolder> questionViewHolderList = new LinkedList<>();
        /**
         * Counts children that reported binding; the panel reports itself bound once all have.
         */
        private int bindedHolders = 0;

        public PanelQuestionViewHolder(Element element, @NonNull View itemView) {
            super(element, itemView);
        }

        @Override
        boolean obBindHolder() {
            if (getElement().getElements() != null) {
                int position = 1;
                for (Element elementItem : getElement().getElements()) {
                    View main = layoutInflater.inflate(R.layout.native_survey_question_main, null, false);
                    // Children are not in the adapter's viewHolders map. Their numbering, values
                    // and variables reach the page only through the panel's overrides.
                    NativeQuestionViewHolder questionViewHolder = getItemViewHolder(main, elementItem);
                    questionViewHolderList.add(questionViewHolder);
                    // Registered before binding so the child's binding event is counted.
                    questionViewHolder.addBindingListener(() -> {
                        bindedHolders++;
                        checkHolderBinded();
                    });
                    questionViewHolder.onBindViewHolder(elementItem, position);
                    main_layout.addView(main);
                    position++;
                }
            }
            // The panel calls fireHolderBinded here only when it has no children. Otherwise its
            // binding event comes from checkHolderBinded.
            if (questionViewHolderList.isEmpty())
                fireHolderBinded();
            return true;
        }

        @Override
        void onBindValue(ObjectNode objectNode) {
            for (NativeQuestionViewHolder nativeQuestionViewHolder : questionViewHolderList) {
                nativeQuestionViewHolder.onBindValue(objectNode);
            }
        }

        @Override
        QuestionViewException verify() {
            for (NativeQuestionViewHolder nativeQuestionViewHolder : questionViewHolderList) {
                QuestionViewException exception = nativeQuestionViewHolder.verify();
                if (exception != null) {
                    return exception;
                }
            }
            return null;
        }

        @Override
        ObjectNode getValue() {
            if (!visible) return null;
            ObjectNode objectNode = new ObjectNode(JsonNodeFactory.instance);
            for (NativeQuestionViewHolder nativeQuestionViewHolder : questionViewHolderList) {
                if (nativeQuestionViewHolder.getValue() != null) {
                    objectNode.setAll(nativeQuestionViewHolder.getValue());
                }
            }
            if (objectNode.size() > 0)
                return objectNode;
            return null;
        }

        @Override
        public List<VisibilityAttribute> getAttributes() {
            List<VisibilityAttribute> attributes = new LinkedList<>();
            for (NativeQuestionViewHolder nativeQuestionViewHolder : questionViewHolderList) {
                List<VisibilityAttribute> visibilityAttributes = nativeQuestionViewHolder.getAttributes();
                if (visibilityAttributes != null) {
                    attributes.addAll(visibilityAttributes);
                }
            }
            return attributes;
        }

        /**
         * The panel shows no number of its own. Its visible children are numbered in order, and
         * it stores the last child's number for getLastQuestionNumber.
         */
        public int setQuestionNumber(int questionNumber) {
            question_number.setVisibility(View.GONE);
            for (NativeQuestionViewHolder nativeQuestionViewHolder : questionViewHolderList) {
                if (nativeQuestionViewHolder.visible) {
                    questionNumber = nativeQuestionViewHolder.setQuestionNumber(questionNumber);
                }
            }
            // Stores the last child's stored number. For example, with 2 passed in and two visible
            // children showing "3. " and "4. ", the panel stores 3 and returns 4.
            super.setQuestionNumber(questionNumber - 1);
            return questionNumber;
        }

        /**
         * After its own condition, the panel evaluates each child's. If every child is hidden, the
         * panel hides too and numbering is redone.
         */
        public void checkVisibility() {
            super.checkVisibility();
            boolean allChildNotVisible = true;
            for (NativeQuestionViewHolder questionViewHolder : questionViewHolderList) {
                questionViewHolder.checkVisibility();
                if (questionViewHolder.visible) {
                    allChildNotVisible = false;
                }
            }
            if (allChildNotVisible) {
                setVisibility(false);
                fireQuestionNumberChecker();
            }
        }

        /**
         * Compares the count with the child elements, so the panel reports bound only after its
         * last child has.
         */
        public void checkHolderBinded() {
            if (bindedHolders == getElement().getElements().size()) {
                fireHolderBinded();
            }
        }

        @Override
        protected boolean verifyHolder() {
            for (NativeQuestionViewHolder viewHolder : questionViewHolderList) {
                if (viewHolder.visible) {
                    if (!viewHolder.verifyHolder()) {
                        return false;
                    }
                }
            }
            return true;
        }

    }

    /**
     * Repeating group of questions built from template elements. The user adds and removes rows,
     * and the answer is an array with one object per row.
     */
    public class DynamicPanelQuestionViewHolder extends NativeQuestionViewHolder {

        LinearLayout panelMainLayout;
        int bindedHolders = 0;
        /**
         * Row layout mapped to that row's child holders, in row order, so iteration order gives
         * the row index.
         */
        private Map<LinearLayout, List<NativeQuestionViewHolder>> viewHolderMap = new LinkedHashMap<>();

        public DynamicPanelQuestionViewHolder(Element element, @NonNull View itemView) {
            super(element, itemView);
        }

        @Override
        boolean obBindHolder() {
            MaterialCardView mainRoot = (MaterialCardView) layoutInflater.inflate(R.layout.native_survey_question_panel_dynamic, null, false);
            Button addButton = mainRoot.findViewById(R.id.add_panel_btn);
            panelMainLayout = mainRoot.findViewById(R.id.main_layout);
            addButton.setText(element.getPanelAddText());
            addButton.setOnClickListener(v -> {
                AddRow(null);
            });
            main_layout.addView(mainRoot);
            // No rows exist yet at first bind, so this loop does nothing; saved rows come from
            // onBindValue.
            onBindPanelRowHolder();
            fireHolderBinded();
            return true;
        }

        @Override
        void onBindValue(ObjectNode objectNode) {
            ArrayNode arrayNode = (ArrayNode) objectNode.get(getElement().getName());
            for (int i = 0; i < arrayNode.size(); i++) {
                ObjectNode value = (ObjectNode) arrayNode.get(i);
                AddRow(value);
            }
        }

        @Override
        QuestionViewException verify() {
            for (Map.Entry<LinearLayout, List<NativeQuestionViewHolder>> viewHoldersEntry : viewHolderMap.entrySet()) {
                List<NativeQuestionViewHolder> viewHolders = viewHoldersEntry.getValue();
                for (NativeQuestionViewHolder viewHolder : viewHolders) {
                    QuestionViewException verify = viewHolder.verify();
                    if (verify != null) {
                        return verify;
                    }
                }
            }
            return null;
        }

        @Override
        ObjectNode getValue() {
            if (!visible) return null;
            ObjectNode objectNode = new ObjectNode(JsonNodeFactory.instance);
            ArrayNode arrayNode = objectNode.putArray(getElement().getName());
            for (Map.Entry<LinearLayout, List<NativeQuestionViewHolder>> viewHoldersEntry : viewHolderMap.entrySet()) {
                ObjectNode objectNodeInner = new ObjectNode(JsonNodeFactory.instance);
                List<NativeQuestionViewHolder> viewHolders = viewHoldersEntry.getValue();
                for (NativeQuestionViewHolder viewHolder : viewHolders) {
                    ObjectNode value = viewHolder.getValue();
                    if (value != null) {
                        objectNodeInner.setAll(value);
                    }

                }

                arrayNode.add(objectNodeInner);
            }
            // The array key is always present, so a visible panel returns an object even with no
            // rows, such as {"p": []}.
            if (objectNode.size() > 0)
                return objectNode;
            return null;
        }

        @Override
        public List<VisibilityAttribute> getAttributes() {
            List<VisibilityAttribute> attributes = new LinkedList<>();
            int position = 0;
            for (Map.Entry<LinearLayout, List<NativeQuestionViewHolder>> viewHoldersEntry : viewHolderMap.entrySet()) {
                List<NativeQuestionViewHolder> viewHolders = viewHoldersEntry.getValue();
                for (NativeQuestionViewHolder viewHolder : viewHolders) {
                    List<VisibilityAttribute> visibilityAttributes = viewHolder.getAttributes();
                    if (visibilityAttributes != null) {
                        for (VisibilityAttribute visibilityAttribute : visibilityAttributes) {
                            visibilityAttribute.setName(element.getCleanName() + "__Row_" + position + "__" + visibilityAttribute.getName());
                        }
                        attributes.addAll(visibilityAttributes);
                    }
                }
                position++;
            }
            return attributes;
        }

        @Override
        protected boolean verifyHolder() {
            for (Map.Entry<LinearLayout, List<NativeQuestionViewHolder>> viewHoldersEntry : viewHolderMap.entrySet()) {
                List<NativeQuestionViewHolder> viewHolders = viewHoldersEntry.getValue();
                for (NativeQuestionViewHolder viewHolder : viewHolders) {
                    if (viewHolder.visible) {
                        if (!viewHolder.verifyHolder()) {
                            return false;
                        }
                    }
                }

            }
            return true;
        }

        /**
         * Builds a row from the templates. The children are created and stored first, then bound,
         * and then filled from value when one is given. The row goes before the last child of the
         * panel's layout.
         */
        private void AddRow(ObjectNode value) {
            LinearLayout rowLayout = (LinearLayout) layoutInflater.inflate(R.layout.native_survey_question_panel_dynamic_row, null, false);
            List<NativeQuestionViewHolder> viewHolders = null;
            for (Element element : this.element.getTemplateElements()) {
                MaterialCardView main = (MaterialCardView) layoutInflater.inflate(R.layout.native_survey_question_main, null, false);
                viewHolders = viewHolderMap.get(rowLayout);
                if (viewHolders == null) {
                    viewHolders = new LinkedList<>();
                    viewHolderMap.put(rowLayout, viewHolders);
                }
                viewHolders.add(getItemViewHolder(main, element));
                // Each child is inserted ahead of the row layout's last two existing children,
                // which keeps those two views at the end.
                rowLayout.addView(main, rowLayout.getChildCount() - 2);
            }
            if (viewHolders != null) {
                for (NativeQuestionViewHolder viewHolder : viewHolders) {
                    // Element objects come from the shared templates, so every row's children use
                    // the same Element instances.
                    viewHolder.onBindViewHolder(viewHolder.getElement(), viewHolders.indexOf(viewHolder));
                    if (value != null)
                        viewHolder.onBindValue(value);
                }
            }
            Button removeButton = rowLayout.findViewById(R.id.remove_panel_btn);
            removeButton.setText(this.element.getPanelRemoveText());
            // Removing a row drops both its views and its holders, so its answers and variables
            // disappear; the later rows' indexes shift down.
            removeButton.setOnClickListener(v -> {
                panelMainLayout.removeView(rowLayout);
                viewHolderMap.remove(rowLayout);
            });
            panelMainLayout.addView(rowLayout, panelMainLayout.getChildCount() - 1);
            // Rebinds every row; already bound holders return at once thanks to the binded guard.
            onBindPanelRowHolder();
        }

        /**
         * Binds template i to the holder at index i in each row, which relies on the rows' lists
         * following template order.
         */
        protected void onBindPanelRowHolder() {
            for (Map.Entry<LinearLayout, List<NativeQuestionViewHolder>> viewHoldersEntry : viewHolderMap.entrySet()) {
                List<NativeQuestionViewHolder> viewHolders = viewHoldersEntry.getValue();
                for (int i = 0; i < this.element.getTemplateElements().size(); i++) {
                    Element element = this.element.getTemplateElements().get(i);
                    viewHolders.get(i).onBindViewHolder(element, i);
                }
            }
        }

        @Override
        public void checkVisibility() {
            super.checkVisibility();
            int rowIndex = 0;
            for (Map.Entry<LinearLayout, List<NativeQuestionViewHolder>> viewHoldersEntry : viewHolderMap.entrySet()) {
                for (NativeQuestionViewHolder questionViewHolder : viewHoldersEntry.getValue()) {
                    String visibleIf = questionViewHolder.getElement().getVisibleIf();
                    if (visibleIf == null) continue;
                    for (NativeQuestionViewHolder item : viewHoldersEntry.getValue()) {
                        // The clean names are used as regex patterns by replaceAll.
                        visibleIf = visibleIf.replaceAll(getElement().getCleanName() + "__" + item.getElement().getCleanName(), getElement().getCleanName() + "__Row_" + rowIndex + "__" + item.getElement().getCleanName());
                    }
                    questionViewHolder.checkVisibility(visibleIf);
                }
                rowIndex++;
            }
        }
    }

    /**
     * Grid question: one radio button for each column in each row, answered as {name: {rowValue:
     * columnValue}}.
     */
    public class MatrixQuestionViewHolder extends NativeQuestionViewHolder {

        /**
         * Row index mapped to that row's buttons in column order.
         */
        Map<Integer, List<MaterialRadioButton>> radioButtons = new LinkedHashMap<>();
        /**
         * The inner object of value. Listeners write into it directly, so value always holds the
         * latest choices.
         */
        ObjectNode root;
        private ObjectNode value = new ObjectNode(JsonNodeFactory.instance);

        public MatrixQuestionViewHolder(Element element, @NonNull View itemView) {
            super(element, itemView);
            root = value.putObject(element.getName());
        }

        @Override
        boolean obBindHolder() {
            int row = 0;
            for (Row innerRow : element.getRows()) {
                View mainRoot = layoutInflater.inflate(R.layout.native_survey_question_matrix, null, false);
                TextView title = mainRoot.findViewById(R.id.title);
                title.setText(innerRow.getText());
                ViewGroup expansionContentRoot = mainRoot.findViewById(R.id.expansion_content_root);
                for (Column column : element.getColumns()) {
                    MaterialRadioButton radioButton = newRadioButton();
                    radioButton.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    radioButton.setText(column.getText());
                    radioButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
                        if (isChecked) {
                            // Writes only on check; the newly checked column replaces the row's
                            // earlier entry.
                            root.put(innerRow.getValue(), column.getValue());
                            getOuterAdapter().fireVisibilityChecker();
                        }
                    });
                    expansionContentRoot.addView(radioButton);
                    List<MaterialRadioButton> buttons = radioButtons.get(row);
                    if (buttons == null) {
                        buttons = new LinkedList<>();
                        radioButtons.put(row, buttons);
                    }
                    buttons.add(radioButton);
                    if (getElement().isReadOnly()) {
                        radioButton.setEnabled(false);
                    }
                }
                main_layout.addView(mainRoot);
                row++;
            }
            fireHolderBinded();
            return true;
        }

        @Override
        void onBindValue(ObjectNode objectNode) {
            try {
                ObjectNode oNode = (ObjectNode) objectNode.get(getElement().getName());
                if (oNode != null) {
                    int row = 0;
                    for (Row innerRow : element.getRows()) {
                        int column = 0;
                        for (Column innerColumn : element.getColumns()) {
                            if (oNode.get(innerRow.getValue()) != null) {
                                if (oNode.get(innerRow.getValue()).toString().replace("\"", "").contains(innerColumn.getValue())) {
                                    radioButtons.get(row).get(column).setChecked(true);
                                }
                            }
                            column++;
                        }
                        row++;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        QuestionViewException verify() {
            if (getElement().getIsRequired()) {
                if (value.get(element.getName()).size() <= 0) {
                    return QuestionViewException.IS_REQUIRED;
                }
            }
            if (getElement().getIsAllRowRequired()) {
                if (value.get(element.getName()).size() != element.getRows().size()) {
                    return QuestionViewException.IS_REQUIRED;
                }
            }
            return null;
        }

        @Override
        ObjectNode getValue() {
            if (!visible) return null;
            if (value.get(element.getName()).size() <= 0) return null;
            return value;
        }

        @Override
        public List<VisibilityAttribute> getAttributes() {
            List<VisibilityAttribute> attributes = new LinkedList<>();
            int row = 0;
            for (Row innerRow : element.getRows()) {
                int column = 0;
                // One variable per row: the checked column's value, or "" when none is checked.
                String rowValue = "";
                for (Column innerColumn : element.getColumns()) {
                    boolean isChecked = radioButtons.get(row).get(column).isChecked();
                    if (visible && isChecked) {
                        rowValue = innerColumn.getValue();
                    }
                    column++;
                }
                // Variable name is matrix__row, for example "m__r1", holding that row's checked
                // column value.
                attributes.add(new VisibilityAttribute(element.getCleanName() + "__" + getCleanName(innerRow.getCleanName()), rowValue));
                row++;
            }
            return attributes;
        }

        private NativeSurveyQuestionAdapter getOuterAdapter() {
            return NativeSurveyQuestionAdapter.this;
        }
    }

    /**
     * Grid whose cells are full questions. Each column defines a cell type, built once per row,
     * and the answer nests cell answers under row values.
     */
    public class MatrixDropdownQuestionViewHolder extends NativeQuestionViewHolder {

        /**
         * Row index mapped to that row's cell holders, one per column in column order.
         */
        Map<Integer, List<NativeQuestionViewHolder>> map = new LinkedHashMap<>();
        /**
         * Rebuilt by getValue on each call and returned as is.
         */
        private ObjectNode value = new ObjectNode(JsonNodeFactory.instance);

        public MatrixDropdownQuestionViewHolder(Element element, @NonNull View itemView) {
            super(element, itemView);
            value.putObject(element.getName());
        }

        @Override
        boolean obBindHolder() {
            int row = 0;
            for (Row innerRow : element.getRows()) {
                View mainRoot = layoutInflater.inflate(R.layout.native_survey_question_matrix_dropdown, null, false);
                TextView title = mainRoot.findViewById(R.id.title);
                title.setText(innerRow.getText());
                ViewGroup expansionContentRoot = mainRoot.findViewById(R.id.expansion_content_root);
                for (Column column : element.getColumns()) {
                    View main = layoutInflater.inflate(R.layout.native_survey_question_main, null, false);
                    // Each cell gets its own Element made from the column, so the cell behaves
                    // like a standalone question of that type. The matrix's read-only flag is
                    // passed down.
                    Element columnElement = new Element();
                    columnElement.setName(column.getName());
                    columnElement.setTitle(column.getTitle());
                    // A column without its own cell type or choices uses the matrix's.
                    columnElement.setType(column.getCellType() == null ? this.element.getCellType() : column.getCellType());
                    columnElement.setChoices(column.getChoices() == null ? this.element.getChoices() : column.getChoices());
                    columnElement.setIsRequired(column.getIsRequired());
                    columnElement.setHasOther(column.getHasOther());
                    columnElement.setOtherText(column.getOtherText());
                    columnElement.setVisibleIf(column.getVisibleIf());
                    columnElement.setInputType(column.getInputType());
                    columnElement.setValidators(column.getValidators());
                    columnElement.setReadOnly(getElement().isReadOnly());
                    NativeQuestionViewHolder questionViewHolder = getItemViewHolder(main, columnElement);
                    // Cells are bound on the spot. They are not registered with the adapter, so
                    // only this holder reaches them.
                    questionViewHolder.onBindViewHolder(columnElement, 0);
                    expansionContentRoot.addView(questionViewHolder.getView());
                    List<NativeQuestionViewHolder> list = map.get(row);
                    if (list == null) {
                        list = new LinkedList<>();
                        map.put(row, list);
                    }
                    list.add(questionViewHolder);
                }
                main_layout.addView(mainRoot);
                row++;
            }
            fireHolderBinded();
            return true;
        }

        @Override
        void onBindValue(ObjectNode objectNode) {
            ObjectNode oNode = (ObjectNode) objectNode.get(getElement().getName());
            if (oNode == null) return;
            int row = 0;
            for (Row innerRow : element.getRows()) {
                if (oNode.get(innerRow.getValue()) == null) {
                    row++;
                    continue;
                }
                ObjectNode rowNode = (ObjectNode) oNode.get(innerRow.getValue());
                if (rowNode.size() > 0) {
                    List<NativeQuestionViewHolder> list = map.get(row);
                    for (int column = 0; column < element.getColumns().size(); column++) {
                        NativeQuestionViewHolder questionViewHolder = list.get(column);
                        questionViewHolder.onBindValue(rowNode);
                    }
                }
                row++;
            }

        }

        @Override
        protected boolean verifyHolder() {
            boolean result = super.verifyHolder();
            for (Map.Entry<Integer, List<NativeQuestionViewHolder>> holderListEntry : map.entrySet()) {
                List<NativeQuestionViewHolder> list = holderListEntry.getValue();
                for (NativeQuestionViewHolder questionViewHolder : list) {
                    if (questionViewHolder.visible) {
                        if (!questionViewHolder.verifyHolder()) {
                            result = false;
                        }
                    }
                }
            }
            return result;
        }

        @Override
        QuestionViewException verify() {
            // Rebuilds value from the cells first, so the count sees current answers. Every row has
            // a key, so the answered cells of all rows are counted.
            getValue();
            if (getElement().getIsRequired()) {
                int answered = 0;
                for (JsonNode rowNode : value.get(element.getName())) {
                    answered += rowNode.size();
                }
                if (answered <= 0) {
                    return QuestionViewException.IS_REQUIRED;
                }
            }
            return null;
        }

        @Override
        ObjectNode getValue() {
            if (!visible) return null;
            ObjectNode newMainNodes = (ObjectNode) value.get(getElement().getName());
            newMainNodes.removeAll();
            int row = 0;
            for (Row innerRow : element.getRows()) {
                // Every row gets a key even when empty, so with at least one row the result is
                // non-null while visible.
                ObjectNode newRowNodes = newMainNodes.putObject(innerRow.getValue());
                List<NativeQuestionViewHolder> list = map.get(row);
                for (int column = 0; column < element.getColumns().size(); column++) {
                    NativeQuestionViewHolder questionViewHolder = list.get(column);
                    ObjectNode objectNode = questionViewHolder.getValue();
                    if (objectNode != null) {
                        newRowNodes.setAll(objectNode);
                    }
                }
                row++;
            }
            if (newMainNodes.size() > 0) {
                return value;
            }
            return null;
        }

        @Override
        public List<VisibilityAttribute> getAttributes() {
            List<VisibilityAttribute> attributes = new LinkedList<>();
            int row = 0;
            for (Row innerRow : element.getRows()) {
                List<NativeQuestionViewHolder> list = map.get(row);
                if (list == null) continue;
                for (int column = 0; column < element.getColumns().size(); column++) {
                    if (column >= list.size()) break;
                    NativeQuestionViewHolder questionViewHolder = list.get(column);
                    List<VisibilityAttribute> visibilityAttributes = questionViewHolder.getAttributes();
                    if (visibilityAttributes != null) {
                        for (VisibilityAttribute visibilityAttribute : visibilityAttributes) {
                            visibilityAttribute.setName(element.getCleanName() + "__" + innerRow.getCleanName() + "__" + visibilityAttribute.getName());
                        }
                        attributes.addAll(visibilityAttributes);
                    }
                }
                row++;
            }
            return attributes;
        }

        @Override
        public void checkVisibility() {
            super.checkVisibility();
            for (Map.Entry<Integer, List<NativeQuestionViewHolder>> holderListEntry : map.entrySet()) {
                List<NativeQuestionViewHolder> list = holderListEntry.getValue();
                for (NativeQuestionViewHolder questionViewHolder : list) {
                    questionViewHolder.checkVisibility();
                }
            }
        }
    }

    /**
     * Matrix with a user-controlled number of rows. Each row holds one question per column, and
     * the answer is an array with one object per row.
     */
    public class MatrixDynamicQuestionViewHolder extends NativeQuestionViewHolder {

        ViewGroup matrixDynamicRoot;
        /**
         * Row view mapped to its cell holders; insertion order gives row order for values,
         * variables and titles.
         */
        Map<View, List<NativeQuestionViewHolder>> map = new LinkedHashMap<>();
        private ObjectNode value = new ObjectNode(JsonNodeFactory.instance);

        public MatrixDynamicQuestionViewHolder(Element element, @NonNull View itemView) {
            super(element, itemView);
            // The array is created up front so getValue and verify can always fetch it by name.
            value.putArray(element.getName());
        }

        @Override
        boolean obBindHolder() {
            matrixDynamicRoot = (ViewGroup) layoutInflater.inflate(R.layout.native_survey_question_matrix_dynamic, null, false);
            Button addRowButton = matrixDynamicRoot.findViewById(R.id.add_row_btn);
            // The new row's title number is the current row count plus one.
            addRowButton.setOnClickListener(v -> AddRow(map.size(), matrixDynamicRoot, null));
            main_layout.addView(matrixDynamicRoot);
            fireHolderBinded();
            return true;
        }

        @Override
        void onBindValue(ObjectNode objectNode) {
            ArrayNode newRows = (ArrayNode) objectNode.get(element.getName());
            if (newRows.size() <= 0) {
                for (int i = 0; i < element.getRowCount(); i++) {
                    AddRow(i, matrixDynamicRoot, null);
                }
            } else {
                for (int i = 0; i < newRows.size(); i++) {
                    ObjectNode oNode = (ObjectNode) newRows.get(i);
                    AddRow(i, matrixDynamicRoot, oNode);
                }
            }

        }

        @Override
        protected boolean verifyHolder() {
            boolean result = super.verifyHolder();
            for (Map.Entry<View, List<NativeQuestionViewHolder>> holderListEntry : map.entrySet()) {
                List<NativeQuestionViewHolder> list = holderListEntry.getValue();
                for (NativeQuestionViewHolder questionViewHolder : list) {
                    if (questionViewHolder.visible) {
                        if (!questionViewHolder.verifyHolder()) {
                            result = false;
                        }
                    }
                }
            }
            return result;
        }

        @Override
        QuestionViewException verify() {
            getValue();
            if (getElement().getIsRequired()) {
                if (value.get(element.getName()).size() <= 0) {
                    return QuestionViewException.IS_REQUIRED;
                }
            }
            return null;
        }

        @Override
        ObjectNode getValue() {
            if (!visible) return null;
            ArrayNode newMainNodes = (ArrayNode) value.get(getElement().getName());
            newMainNodes.removeAll();
            for (Map.Entry<View, List<NativeQuestionViewHolder>> holderListEntry : map.entrySet()) {
                ObjectNode newRowNodes = newMainNodes.addObject();
                List<NativeQuestionViewHolder> list = holderListEntry.getValue();
                for (NativeQuestionViewHolder questionViewHolder : list) {
                    ObjectNode objectNode = questionViewHolder.getValue();
                    if (objectNode != null) {
                        newRowNodes.setAll(objectNode);
                    }
                }
            }
            if (newMainNodes.size() > 0) {
                return value;
            }
            return null;
        }

        @Override
        public List<VisibilityAttribute> getAttributes() {
            List<VisibilityAttribute> attributes = new LinkedList<>();
            int row = 0;
            for (Map.Entry<View, List<NativeQuestionViewHolder>> holderListEntry : map.entrySet()) {
                List<NativeQuestionViewHolder> list = holderListEntry.getValue();
                for (NativeQuestionViewHolder questionViewHolder : list) {
                    List<VisibilityAttribute> visibilityAttributes = questionViewHolder.getAttributes();
                    if (visibilityAttributes != null) {
                        for (VisibilityAttribute visibilityAttribute : visibilityAttributes) {
                            visibilityAttribute.setName(element.getCleanName() + "__Row_" + row + "__" + visibilityAttribute.getName());
                        }
                        attributes.addAll(visibilityAttributes);
                    }
                }
                row++;
            }
            return attributes;
        }

        /**
         * Builds one row of cells from the columns, the same way the dropdown matrix does, and
         * fills each cell from value when given. The row goes before the root's last child.
         */
        private void AddRow(int rowIndex, ViewGroup mainRoot, ObjectNode value) {
            View mainRow = layoutInflater.inflate(R.layout.native_survey_question_matrix_dynamic_row, null, false);
            TextView number = mainRow.findViewById(R.id.title);
            number.setText(String.valueOf(rowIndex + 1));
            Button removeRow = mainRow.findViewById(R.id.header_remove_btn);
            removeRow.setText(this.element.getRemoveRowText());
            // Removing a row drops its cells from map and renumbers the remaining titles 1..n.
            removeRow.setOnClickListener(v -> {
                mainRoot.removeView(mainRow);
                map.remove(mainRow);
                updateMatrixRowsTitle();
            });
            ViewGroup expansionContentRoot = mainRow.findViewById(R.id.expansion_content_root);
            for (Column column : this.element.getColumns()) {
                View main = layoutInflater.inflate(R.layout.native_survey_question_main, null, false);
                Element columnElement = new Element();
                columnElement.setName(column.getName());
                columnElement.setTitle(column.getTitle());
                columnElement.setType(column.getCellType() == null ? this.element.getCellType() : column.getCellType());
                columnElement.setChoices(column.getChoices() == null ? this.element.getChoices() : column.getChoices());
                columnElement.setIsRequired(column.getIsRequired());
                columnElement.setHasOther(column.getHasOther());
                columnElement.setOtherText(column.getOtherText());
                columnElement.setVisibleIf(column.getVisibleIf());
                columnElement.setInputType(column.getInputType());
                columnElement.setValidators(column.getValidators());
                columnElement.setReadOnly(getElement().isReadOnly());
                NativeQuestionViewHolder questionViewHolder = getItemViewHolder(main, columnElement);
                questionViewHolder.onBindViewHolder(columnElement, 0);
                if (value != null)
                    questionViewHolder.onBindValue(value);
                expansionContentRoot.addView(questionViewHolder.getView());
                List<NativeQuestionViewHolder> list = map.get(mainRow);
                if (list == null) {
                    list = new LinkedList<>();
                    map.put(mainRow, list);
                }
                list.add(questionViewHolder);
            }
            mainRoot.addView(mainRow, mainRoot.getChildCount() - 1);
        }

        @Override
        public void checkVisibility() {
            super.checkVisibility();
            for (Map.Entry<View, List<NativeQuestionViewHolder>> holderListEntry : map.entrySet()) {
                List<NativeQuestionViewHolder> list = holderListEntry.getValue();
                for (NativeQuestionViewHolder questionViewHolder : list) {
                    questionViewHolder.checkVisibility();
                }
            }
        }

        /**
         * Titles follow map order, so after removing row 2 of 3 the last row is renamed from 3 to
         * 2.
         */
        private void updateMatrixRowsTitle() {
            int rowIndex = 1;
            for (Map.Entry<View, List<NativeQuestionViewHolder>> holderListEntry : map.entrySet()) {
                TextView number = holderListEntry.getKey().findViewById(R.id.title);
                number.setText(String.valueOf(rowIndex));
                rowIndex++;
            }
        }
    }

    /**
     * Displays HTML content in place of a question. It has no title, no answer and no checks.
     */
    public class HtmlQuestionViewHolder extends NativeQuestionViewHolder {
        public HtmlQuestionViewHolder(Element element, @NonNull View itemView) {
            super(element, itemView);
            question_title.setVisibility(View.GONE);
        }

        @Override
        boolean obBindHolder() {
            if (getElement().getHtml() != null) {
                HtmlTextView htmlTextView = (HtmlTextView) layoutInflater.inflate(R.layout.native_survey_question_html, null, false);
                // The image getter is tied to the page's survey id, which it uses to load images
                // referenced by the HTML.
                htmlTextView.setHtml(getElement().getHtml(), new DigitSurveyImageGetter(page.getSurveyId()));
                main_layout.addView(htmlTextView);
            }
            fireHolderBinded();
            return true;
        }

        @Override
        void onBindValue(ObjectNode objectNode) {

        }

        @Override
        ObjectNode getValue() {
            return null;
        }

        @Override
        QuestionViewException verify() {
            return null;
        }

        @Override
        public List<VisibilityAttribute> getAttributes() {
            return null;
        }
    }

    /**
     * Shows a button that opens the system file chooser. The holder itself stores no answer and
     * never fails validation.
     */
    public class ChoseFileQuestionViewHolder extends NativeQuestionViewHolder {

        AppCompatButton selectFile;

        public ChoseFileQuestionViewHolder(Element element, @NonNull View itemView) {
            super(element, itemView);
        }

        @Override
        boolean obBindHolder() {
            View main = layoutInflater.inflate(R.layout.native_survey_question_file, null, false);
            selectFile = main.findViewById(R.id.btnSelectFile);
            main_layout.addView(main);

            selectFile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent chooseFile;
                    Intent intent;
                    chooseFile = new Intent(Intent.ACTION_GET_CONTENT);
                    chooseFile.setType("*/*");
                    intent = Intent.createChooser(chooseFile, "Choose a file");
                    ((Activity) context).startActivityForResult(intent, PICKFILE_RESULT_CODE);
                }
            });

            fireHolderBinded();
            return true;
        }

        @Override
        void onBindValue(ObjectNode objectNode) {

        }

        @Override
        ObjectNode getValue() {
            return null;
        }

        @Override
        QuestionViewException verify() {
            return null;
        }

        @Override
        public List<VisibilityAttribute> getAttributes() {
            return null;
        }

    }

    /**
     * Request code for the file chooser, read by ChoseFileQuestionViewHolder when its button is
     * clicked.
     */
    private int PICKFILE_RESULT_CODE = 1001;

    /**
     * Callback a holder fires, through fireHolderBinded, once its widgets exist. The adapter and
     * panels use it to count finished bindings.
     */
    public interface ViewHolderBindingListener {
        void holderBinded();
    }
}
