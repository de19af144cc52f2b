/*
 * Loads one questioner from the local store by id, fills a profile form with its values, and on
 * the register button checks that name and birth date are filled, saves the edited record locally
 * and pushes it to the web service. The questioner object read in onCreateView is the state that
 * validate, register and the asynchronous server callback all read and change. onCreateView must
 * run before any click, because it binds every view and creates the service that register uses.
 * Choosing a state reloads the city list for that state and then reselects the questioner's stored
 * city.
 */
package ir.belvivio.rabit.mobile.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.Fragment;

import ir.hamsaa.persiandatepicker.Listener;
import ir.hamsaa.persiandatepicker.PersianDatePickerDialog;
import ir.hamsaa.persiandatepicker.util.PersianCalendar;
import ir.belvivio.rabit.mobile.R;
import ir.belvivio.rabit.mobile.activities.MainActivity;
import ir.belvivio.rabit.mobile.adapters.CityAdapter;
import ir.belvivio.rabit.mobile.adapters.StateAdapter;
import ir.belvivio.rabit.mobile.db.entities.City;
import ir.belvivio.rabit.mobile.db.entities.Entity;
import ir.belvivio.rabit.mobile.db.entities.Questioner;
import ir.belvivio.rabit.mobile.db.entities.State;
import ir.belvivio.rabit.mobile.ws.ServiceAPI;
import ir.belvivio.rabit.mobile.ws.ServiceGenerator;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class QuestionerProfileFragment extends Fragment implements View.OnClickListener {

    private MainActivity mainActivity;

    private long questionerId;
    private TextView editText_Mobile;
    private TextView editText_Name;
    private TextView textView_BirthDate;
    private Button button_Register;
    private EditText editText_University;
    private EditText editText_College;
    private EditText editText_Major;
    private AppCompatSpinner appCompatSpinner_Education;
    private AppCompatSpinner appCompatSpinner_Sex;
    private AppCompatSpinner appCompatSpinner_City;
    private AppCompatSpinner appCompatSpinner_State;

    private Questioner questioner;
    private PersianDatePickerDialog persianDatePicker_BirthDate;
    private ServiceAPI service;

    /**
     * The id goes into the arguments and the activity straight into a field; onCreateView replaces
     * that field from getActivity, so only the arguments need to outlive a rebuild.
     */
    public static Fragment newInstance(long questionerId, MainActivity activity) {
        Bundle args = new Bundle();
        QuestionerProfileFragment fragment = new QuestionerProfileFragment();
        args.putLong("questionerId", questionerId);
        fragment.mainActivity = activity;
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_questioner_profile, container, false);
        questionerId = getArguments().getLong("questionerId");
        // The host, also for a fragment the system made again without the activity passed in
        mainActivity = (MainActivity) getActivity();

        // The DAO takes the id as text, so 42 is looked up as "42"; every later step reads this
        // object without a null check.
        questioner = Entity.getQuestionerDao().getEntityById(questionerId + "");
        editText_Mobile = view.findViewById(R.id.editText_Mobile);
        editText_Name = view.findViewById(R.id.editText_Name);
        button_Register = view.findViewById(R.id.button_Register);
        editText_University = view.findViewById(R.id.editText_University);
        editText_College = view.findViewById(R.id.editText_College);
        editText_Major = view.findViewById(R.id.editText_Major);

        button_Register.setOnClickListener(this);

        textView_BirthDate = view.findViewById(R.id.textView_BirthDate);
        // Only a non-empty stored date replaces the view's starting text, which validate compares
        // against to detect a missing date.
        if (questioner.getBirthDate() != null && !questioner.getBirthDate().isEmpty())
            textView_BirthDate.setText(questioner.getBirthDate());

        RelativeLayout relativeLayout_BirthDate = view.findViewById(R.id.relativeLayout_BirthDate);
        // The picker's lowest year is 1300 of the Persian calendar, and its listener writes the
        // chosen date into the same view that register later saves.
        persianDatePicker_BirthDate = new PersianDatePickerDialog(getActivity())
                .setMinYear(1300)
                .setListener(new Listener() {
                    @Override
                    public void onDateSelected(PersianCalendar persianCalendar) {
                        // Parts are joined without zero padding, so the fifth day of month 9 of
                        // year 1370 shows as 1370/9/5.
                        textView_BirthDate.setText(persianCalendar.getPersianYear() + "/" + persianCalendar.getPersianMonth() + "/" + persianCalendar.getPersianDay());
                    }

                    @Override
                    public void onDisimised() {
                    }
                });
        relativeLayout_BirthDate.setOnClickListener(v -> persianDatePicker_BirthDate.show());

        //region Spinner
        appCompatSpinner_Sex = view.findViewById(R.id.appCompatSpinner_Sex);
        appCompatSpinner_State = view.findViewById(R.id.appCompatSpinner_State);
        appCompatSpinner_City = view.findViewById(R.id.appCompatSpinner_City);

        // States are listed by name, and their positions in this list are what the state selection
        // below relies on.
        List<State> stateList = Entity.getStateDao().getList("select * from State order by StateName", null);
        StateAdapter stateArrayAdapter = new StateAdapter(getActivity(), android.R.layout.simple_spinner_item, stateList);

        appCompatSpinner_State.setAdapter(stateArrayAdapter);
        appCompatSpinner_State.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                State selectedItem = stateArrayAdapter.getItem(position);

                // Each state change queries only that state's cities, sorted by name, and replaces
                // the city adapter, so a city from another state can never stay selected.
                List<City> cityList = Entity.getCityDao().getList("select * from City Where StateId=? order by Name", new String[]{selectedItem.getId() + ""});

                CityAdapter cityArrayAdapter = new CityAdapter(getActivity(), android.R.layout.simple_spinner_item, cityList);
                appCompatSpinner_City.setAdapter(cityArrayAdapter);
                // ArrayAdapter.getPosition matches with equals, so a City built from the stored id
                // alone is found only as far as City.equals compares ids.
                if (questioner.getCityId() != null)
                    appCompatSpinner_City.setSelection(((ArrayAdapter<City>) appCompatSpinner_City.getAdapter()).getPosition(new City(questioner.getCityId())));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        //endregion

        editText_Mobile.setText(questioner.getMobile());
        editText_Name.setText(questioner.getFullName());
        editText_University.setText(questioner.getUniversity());
        editText_College.setText(questioner.getCollege());
        editText_Major.setText(questioner.getMajor());

        appCompatSpinner_Education = view.findViewById(R.id.appCompatSpinner_Education);
        // The adapter already on the education spinner is used as is, and the stored education
        // text is matched against its entries by equals.
        appCompatSpinner_Education.setSelection(((ArrayAdapter<String>) appCompatSpinner_Education.getAdapter()).getPosition(questioner.getEducation()));

        // true maps to position 0 and false to 1, the same mapping register uses in reverse.
        if (questioner.getSex() != null)
            appCompatSpinner_Sex.setSelection(questioner.getSex() == true ? 0 : 1);

        if (questioner.getStateId() != null) {
            // Selecting the stored state fires onItemSelected, which loads that state's cities and
            // only then selects the stored city; the city cannot be selected before its list
            // exists.
            appCompatSpinner_State.setSelection(((ArrayAdapter<State>) appCompatSpinner_State.getAdapter()).getPosition(new State(questioner.getStateId())));
        }

        service = ServiceGenerator.createService(ServiceAPI.class);

        return view;
    }

    @Override
    public void onClick(View v) {
        if (v == button_Register) {
            if (validate()) {
                register();
            }
        }
    }

    private Boolean validate() {
        // Each empty field adds its label followed by an Arabic comma and a space, so an unchanged
        // prefix means nothing is missing.
        String message = "لطفاً ";
        if (editText_Name.getText().toString().isEmpty())
            message += "نام و نام خانوادگی، ";
        if (textView_BirthDate.getText().toString().equals("__/ __/ __"))
            message += "تاریخ تولد، ";

        if (!message.equals("لطفاً ")) {
            // 1548 is the Arabic comma '،' that ends each missing field
            message = message.substring(0, message.lastIndexOf(1548)) + " را تکمیل نمایید.";

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogCustom);
            alertDialogBuilder.setIcon(R.drawable.logo);
            alertDialogBuilder.setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton("بستن", (di, i) -> {
                    });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
            // Returning false stops register, so nothing is saved while the dialog is shown.
            return false;
        }
        return true;
    }

    private void register() {
        questioner.setFullName(editText_Name.getText().toString());
        questioner.setBirthDate(textView_BirthDate.getText().toString());
        // Casting the selected items assumes both the state and the city spinner have a selection
        // at click time.
        questioner.setSex(appCompatSpinner_Sex.getSelectedItemPosition() == 0);
        questioner.setStateId(((State) appCompatSpinner_State.getSelectedItem()).getId());
        questioner.setCityId(((City) appCompatSpinner_City.getSelectedItem()).getId());
        questioner.setUniversity(editText_University.getText().toString());
        questioner.setCollege(editText_College.getText().toString());
        questioner.setEducation(appCompatSpinner_Education.getSelectedItem().toString());
        questioner.setMajor(editText_Major.getText().toString());
        // The updated flag marks the local row as not yet accepted by the server, and it is saved
        // before the request so the edit survives a failed send.
        questioner.setUpdated(true);
        Entity.getQuestionerDao().update(questioner);

        // The call is asynchronous; only a true response body clears the flag, while a false,
        // empty or failed response leaves the row marked as updated.
        service.UpdateQuestioner(questioner).enqueue(new Callback<Boolean>() {
            @Override
            public void onResponse(Call<Boolean> call, Response<Boolean> response) {
                if (response != null && response.body() != null && response.body()) {
                    questioner.setUpdated(false);
                    Entity.getQuestionerDao().update(questioner);
                }
            }

            @Override
            public void onFailure(Call<Boolean> call, Throwable t) {

            }
        });

        // Navigation happens right away, without waiting for the server reply.
        mainActivity.loadFragment(ProjectListFragment.newInstance(questionerId));
        mainActivity.setTitle(R.string.MyProjectTitle);
    }
}
