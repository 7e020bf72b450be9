/*
 * Runs a ten-page questionnaire on one screen: mCurrentIndex picks the page, showNextPage makes
 * only that page's layout visible, and the OK button both checks the current page and advances.
 * Radio answers are stored as they change through handleRadioCheck, while checkbox pages and the
 * seek bar are read only when OK is pressed. On the last page the answers are joined into one
 * '#'-separated string and sent through PurchaseReporter, then the activity finishes. Each OK
 * click runs handleOkBtn before refreshOkBtnStatus, so the button label matches the page just
 * shown.
 */
package pixel.art.paint.color.by.number.draw.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import java.util.ArrayList;

import me.grantland.widget.AutofitTextView;

import pixel.art.paint.color.by.number.draw.App;
import pixel.art.paint.color.by.number.draw.R;
import pixel.art.paint.color.by.number.draw.manager.PageManager;
import pixel.art.paint.color.by.number.draw.refresh.PurchaseReporter;
import pixel.art.paint.color.by.number.draw.util.AnalyticsHelper;
import pixel.art.paint.color.by.number.draw.util.ToastManager;
import pixel.art.paint.color.by.number.draw.view.SeekBarWithNumber;

/**
 * Acts as the listener for its own OK button; onClick ignores any other view id.
 */
public class QuestionActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Page layouts in order: page index k shows mContent(k+1), so index 0 is mContent1 and index 9
     * is mContent10.
     */
    private LinearLayout mContent2, mContent3, mContent4, mContent5, mContent6, mContent7, mContent8, mContent9, mContent10
            ;
    private TextView mOkBtn;
    private ProgressBar mProgress;
    /**
     * Tips image for the last page; initViews hides it and refreshOkBtnStatus shows it once index
     * 9 is reached.
     */
    private ImageView mContentTips10;

    /**
     * First page, a text view with no inputs, so handleOkBtn always lets index 0 pass.
     */
    private AutofitTextView mContent1;

    /**
     * Zero-based index of the page shown, 0 to 9; it reaches 10 only after the last page posts,
     * and no page matches that value.
     */
    private int mCurrentIndex = 0;

    /**
     * -1 means unanswered, and handleOkBtn will not advance while the current page's value is
     * still -1; answers from getRadioValue are 1 to 5.
     */
    private int mChecked2 = -1;
    private int mChecked3 = -1;
    private int mChecked4 = -1;
    private int mChecked5 = -1;
    private int mChecked6 = -1;

    /**
     * 1-based positions of the checked children in the page 7 checkbox row, rebuilt on each OK
     * press at index 6.
     */
    private ArrayList<Integer> mCheckList7 = new ArrayList<>();

    private int mChecked8 = -1;

    /**
     * Same as mCheckList7, for the page 9 checkbox row, rebuilt at index 8.
     */
    private ArrayList<Integer> mCheckList9 = new ArrayList<>();

    /**
     * The seek bar's value, read by handleRadioCheck while mCurrentIndex is 9.
     */
    private int mChecked10 = 100;

    @Override
    public String getTitleText() {
        return App.getAppContext().getResources().getString(R.string.question);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_layout);
        // initViews must run after setContentView because every findViewById in it depends on the
        // inflated layout.
        initViews();
        AnalyticsHelper.trackScreen(this, "question", "QuestionActivity");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * initViews never calls showNextPage, so which page shows first comes from the layout itself;
     * only the tips image is hidden here.
     */
    private void initViews() {
        mOkBtn = findViewById(R.id.ok);
        mProgress = findViewById(R.id.reg_question_progress);

        mContent1 = findViewById(R.id.reg_question_1);
        mContent2 = findViewById(R.id.reg_question_2);
        mContent3 = findViewById(R.id.reg_question_3);
        mContent4 = findViewById(R.id.reg_question_4);

        mContent5 = findViewById(R.id.reg_question_5);
        mContent6 = findViewById(R.id.reg_question_6);
        mContent7 = findViewById(R.id.reg_question_7);
        mContent8 = findViewById(R.id.reg_question_8);

        mContent9 = findViewById(R.id.reg_question_9);
        mContent10 = findViewById(R.id.reg_question_10);
        mContentTips10 = findViewById(R.id.reg_question_tips_10);
        mContentTips10.setVisibility(View.GONE);
        ((RadioGroup) mContent2.findViewById(R.id.radio_2)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                handleRadioCheck(i);
            }
        });
        ((RadioGroup) mContent3.findViewById(R.id.radio_3)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                handleRadioCheck(i);
            }
        });
        ((RadioGroup) mContent4.findViewById(R.id.radio_4)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                handleRadioCheck(i);
            }
        });
        ((RadioGroup) mContent5.findViewById(R.id.radio_5)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                handleRadioCheck(i);
            }
        });
        ((RadioGroup) mContent6.findViewById(R.id.radio_6)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                handleRadioCheck(i);
            }
        });
        ((RadioGroup) mContent8.findViewById(R.id.radio_8)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                handleRadioCheck(i);
            }
        });
        // Sets the page 0 label before any click can happen.
        refreshOkBtnStatus();
        mOkBtn.setOnClickListener(this);
    }

    /**
     * Stores a radio answer in the field of the page now showing; for example at index 3 a check
     * on radio_button_mid1 sets mChecked4 to 2. Indices 0, 6 and 8 have no radio group and fall to
     * default. At index 9 checkedId is unused and the seek bar value is copied instead, which is
     * why handleOkBtn can call this with -1.
     */
    private void handleRadioCheck(int checkedId) {
        switch(mCurrentIndex) {
            case 1:
                mChecked2 = getRadioValue(checkedId);
                break;
            case 2:
                mChecked3 = getRadioValue(checkedId);
                break;
            case 3:
                mChecked4 = getRadioValue(checkedId);
                break;
            case 4:
                mChecked5 = getRadioValue(checkedId);
                break;
            case 5:
                mChecked6 = getRadioValue(checkedId);
                break;
            case 7:
                mChecked8 = getRadioValue(checkedId);
                break;
            case 9:
                SeekBarWithNumber seekBar = mContent10.findViewById(R.id.question_question_seek);
                mChecked10 = seekBar.getCurrentValue();
                break;
            default:
                break;
        }
    }

    /**
     * Checks the current page and moves on: next becomes true only when the page has an answer;
     * otherwise a toast asks for input and the index stays where it is.
     */
    private void handleOkBtn() {
        boolean next = false;
        switch(mCurrentIndex) {
            case 0:
                next = true;
                break;
            case 1:
                if (mChecked2 != -1) {
                    next = true;
                }
                break;
            case 2:
                if (mChecked3 != -1) {
                    next = true;
                }
                break;
            case 3:
                if (mChecked4 != -1) {
                    next = true;
                }
                break;
            case 4:
                if (mChecked5 != -1) {
                    next = true;
                }
                break;
            case 5:
                if (mChecked6 != -1) {
                    next = true;
                }
                break;
            case 6:
                // Cleared first so pressing OK again on this page rebuilds the list instead of
                // appending duplicates.
                mCheckList7.clear();
                LinearLayout checkBoxLayout = mContent7.findViewById(R.id.question_checkbox_7);
                // Values are child positions plus one, so non-CheckBox children still use up a
                // number; checking the first and third children gives [1, 3].
                for (int i = 0; i < checkBoxLayout.getChildCount(); i++) {
                    if (checkBoxLayout.getChildAt(i) != null &&
                            checkBoxLayout.getChildAt(i) instanceof CheckBox) {
                        CheckBox checkBox = (CheckBox)checkBoxLayout.getChildAt(i);
                        if(checkBox.isChecked()) {
                            mCheckList7.add(i + 1);
                        }
                    }
                }
                if (mCheckList7 != null && !mCheckList7.isEmpty()) {
                    next = true;
                }
                break;
            case 7:
                if (mChecked8 != -1) {
                    next = true;
                }
                break;
            case 8:
                mCheckList9.clear();
                LinearLayout checkBoxLayout9 = mContent9.findViewById(R.id.question_checkbox_9);
                for (int i = 0; i < checkBoxLayout9.getChildCount(); i++) {
                    if (checkBoxLayout9.getChildAt(i) != null &&
                            checkBoxLayout9.getChildAt(i) instanceof CheckBox) {
                        CheckBox checkBox = (CheckBox)checkBoxLayout9.getChildAt(i);
                        if(checkBox.isChecked()) {
                            mCheckList9.add(i + 1);
                        }
                    }
                }
                if (mCheckList9 != null && !mCheckList9.isEmpty()) {
                    next = true;
                }
                break;
            case 9:
                // Copies the seek bar value into mChecked10 before it is written into the report.
                handleRadioCheck(-1);
                // Any exception in this block still finishes the activity and advances, but the
                // tips count and setShowQuestion(false) may already have been applied by then.
                try {
                    ToastManager.getInstance().showToast(App.getAppContext(), App.getAppContext().getResources().getString(R.string.account_success_info), 1500);
                    PageManager.getInstance().addTipsCount(2);
                    App.getInstance().setShowQuestion(false);
                    // answers joined with '#', list brackets stripped
                    StringBuilder sb = new StringBuilder();
                    // Example: answers 3, 4, 2, 5, 1, list [1, 3], 2, list [2] and seek value 100
                    // build 3#4#2#5#1#[1, 3]#2#[2]#100, and after the replace below the sent
                    // string is 3#4#2#5#1#1, 3#2#2#100.
                    sb.append(mChecked2 + "#");
                    sb.append(mChecked3 + "#");
                    sb.append(mChecked4 + "#");
                    sb.append(mChecked5 + "#");
                    sb.append(mChecked6 + "#");
                    sb.append(mCheckList7 + "#");
                    sb.append(mChecked8  + "#");
                    sb.append(mCheckList9 + "#");
                    sb.append(mChecked10);
                    String input = sb.toString();
                    input =  input.replace("[", "").replace("]", "").trim();

                    com.pixplicity.sharp.LogUtil.i("jdoe", " input==" + input);
                    PurchaseReporter.postQuestion(input);
                    // next is still set after finish(), so the index advances to 10 below;
                    // showNextPage is then skipped and the activity closes.
                    finish();
                    next = true;
                } catch (Exception e) {
                    finish();
                    next = true;
                }
                break;
            default:
                break;
        }
        if (next) {
            // Progress is set from the old index before incrementing, so leaving page 0 shows 1
            // and posting the last page shows 10.
            mProgress.setProgress(mCurrentIndex + 1);
            mCurrentIndex ++;
            if (mCurrentIndex <= 9) {
                showNextPage();
            }
        } else {
            ToastManager.getInstance().showToast(App.getAppContext(), App.getAppContext().getResources().getString(R.string.input_info), 1500);
        }
    }

    /**
     * Labels the button for the page at mCurrentIndex; it never disables the button, so OK stays
     * clickable and all checking happens in handleOkBtn. Index 10 falls to default and changes
     * nothing.
     */
    private void refreshOkBtnStatus() {
        switch(mCurrentIndex) {
            case 0:
                mOkBtn.setEnabled(true);
                mOkBtn.setText(R.string.let_s_start);
                break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                mOkBtn.setText(R.string.next);
                break;
            case 9:
                mContentTips10.setVisibility(View.VISIBLE);
                mOkBtn.setText(R.string.reg_post);
                break;
            default:
                break;
        }
    }

    /**
     * Hides every page first so exactly one is visible afterwards, whatever was shown before.
     */
    private void showNextPage() {
        mContent1.setVisibility(View.GONE);
        mContent2.setVisibility(View.GONE);
        mContent3.setVisibility(View.GONE);
        mContent4.setVisibility(View.GONE);
        mContent5.setVisibility(View.GONE);
        mContent6.setVisibility(View.GONE);
        mContent7.setVisibility(View.GONE);
        mContent8.setVisibility(View.GONE);
        mContent9.setVisibility(View.GONE);
        mContent10.setVisibility(View.GONE);
        switch (mCurrentIndex) {
            case 0:
                mContent1.setVisibility(View.VISIBLE);
                break;
            case 1:
                mContent2.setVisibility(View.VISIBLE);
                break;
            case 2:
                mContent3.setVisibility(View.VISIBLE);
                break;
            case 3:
                mContent4.setVisibility(View.VISIBLE);
                break;
            case 4:
                mContent5.setVisibility(View.VISIBLE);
                break;
            case 5:
                mContent6.setVisibility(View.VISIBLE);
                break;
            case 6:
                mContent7.setVisibility(View.VISIBLE);
                break;
            case 7:
                mContent8.setVisibility(View.VISIBLE);
                break;
            case 8:
                mContent9.setVisibility(View.VISIBLE);
                break;
            case 9:
                mContent10.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ok) {
            // Order matters: handleOkBtn may advance the index, and refreshOkBtnStatus then labels
            // the button for the new page.
            handleOkBtn();
            refreshOkBtnStatus();
        }
    }

    /**
     * Maps the five shared radio button ids to scores 1 to 5, e.g. radio_button_mid2 gives 3; any
     * other id, including -1, gives -1, which handleOkBtn treats as unanswered.
     */
    private int getRadioValue(int checkedId) {
        int value = -1;
        switch(checkedId) {
            case R.id.radio_button_min:
                value = 1;
                break;
            case R.id.radio_button_mid1:
                value = 2;
                break;
            case R.id.radio_button_mid2:
                value = 3;
                break;
            case R.id.radio_button_mid3:
                value = 4;
                break;
            case R.id.radio_button_max:
                value = 5;
                break;
        }
        return value;
    }

    private void postDataToServer() {

    }
}
