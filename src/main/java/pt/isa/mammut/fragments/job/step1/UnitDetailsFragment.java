/*
 * Shows and edits the unit attached to the current job: its phone number, IMEI and 9-character ERP
 * material reference. onCreateView takes the shared Job from JobsActivity, finds the activity's
 * progress bar and Next/Back buttons plus this fragment's fields, and starts every field
 * read-only. onResume then attaches validators and click listeners and calls loadUnitDetails,
 * which fills the fields from the job's Unit and shows either the maintenance controls or the
 * installation controls. Fields become editable only through the manual-edit buttons; a QR scan
 * fills and saves them, then locks them again. onStop saves silently through saveUnitDetails,
 * while Next and status-SMS go through saveUnitOrErrorsAndGoToFragment, which validates, updates
 * the job's added materials and navigates.
 */
package pt.isa.mammut.fragments.job.step1;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.beardedhen.androidbootstrap.BootstrapButton;

import pt.isa.mammut.R;
import pt.isa.mammut.activities.BaseActivity;
import pt.isa.mammut.activities.JobsActivity;
import pt.isa.mammut.activities.ScanQrCodeActivity;
import pt.isa.mammut.fragments.job.BaseJobFragment;
import pt.isa.mammut.fragments.job.step2.Tank.TanksDetailsFragment;
import pt.isa.mammut.fragments.job.step3.SmsFragment;
import pt.isa.mammut.localstorage.enums.BundleKey;
import pt.isa.mammut.localstorage.enums.JobType;
import pt.isa.mammut.localstorage.models.ClientMaterial;
import pt.isa.mammut.localstorage.models.Job;
import pt.isa.mammut.localstorage.models.JobMaterialAdded;
import pt.isa.mammut.localstorage.models.Material;
import pt.isa.mammut.localstorage.models.Unit;
import pt.isa.mammut.localstorage.models.UnitType;
import pt.isa.mammut.utils.Utils;
import pt.isa.mammut.utils.qrcode.IQrCode;
import pt.isa.mammut.utils.qrcode.LoggerQrCode;
import pt.isa.mammut.utils.qrcode.QrCodeLogic;
import pt.isa.mammut.utils.qrcode.QrCodeTypeEnum;
import pt.isa.smslib.commons.enums.MessageType;

public class UnitDetailsFragment extends BaseJobFragment {
    private static final String TAG = "UnitDetails";

    /**
     * Set from the host activity in onAttach and cleared in onDetach; onButtonPressed forwards
     * only while it is non-null.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * The Job owned by JobsActivity; every save method writes into its Unit and then persists both
     * the unit and the job.
     */
    private Job mJob;

    private TextView textViewMaterialName;

    /**
     * The ERP field holds a material reference, which the listeners and save paths treat as valid
     * only at exactly 9 characters.
     */
    private EditText editTextPhoneNumber, editTextIMEI, editTextERP;
    /**
     * buttonBack and buttonNext are found in the activity's view hierarchy, not in this fragment's
     * view, while the other buttons belong to this fragment's layout.
     */
    private BootstrapButton buttonBack, buttonNext, buttonScanQrCode, buttonManualEdition, buttonReplace,
            buttonStatusSms, buttonManualPhoneEdition;

    /**
     * linearHeader holds the scan and manual-edit controls used for non-maintenance jobs;
     * linearButtonManualPhoneEdition is shown only for maintenance jobs.
     */
    private LinearLayout linearHeader, linearButtonManualPhoneEdition;

    private ProgressBar progressBar;

    @Override
    public String getFragmentName() {
        return TAG;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        ((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.unit_details_title));

        // The progress bar and the Next/Back buttons below are looked up with
        // getActivity().findViewById, so they come from the activity's footer rather than from v.
        loadFooterFragment(R.layout.footer_job_progress);

        // The host must be a JobsActivity; any other activity makes this cast throw
        // ClassCastException.
        mJob = ((JobsActivity) getActivity()).getJob();

        progressBar = (ProgressBar) getActivity().findViewById(R.id.progressBar);

        buttonNext = (BootstrapButton) getActivity().findViewById(R.id.buttonNext);

        buttonBack = (BootstrapButton) getActivity().findViewById(R.id.buttonBack);

        View v = inflater.inflate(R.layout.fragment_unit_details, container, false);

        editTextPhoneNumber = (EditText) v.findViewById(R.id.editTextPhoneNumber);
        editTextIMEI = (EditText) v.findViewById(R.id.editTextIMEI);
        editTextERP = (EditText) v.findViewById(R.id.editTextERP);
        textViewMaterialName = (TextView) v.findViewById(R.id.textViewMaterialName);

        buttonScanQrCode = (BootstrapButton) v.findViewById(R.id.buttonScanQrCode);
        buttonManualEdition = (BootstrapButton) v.findViewById(R.id.buttonManualEdition);
        buttonManualPhoneEdition = (BootstrapButton) v.findViewById(R.id.buttonManualPhoneEdition);
        linearHeader = (LinearLayout) v.findViewById(R.id.linearHeader);
        linearButtonManualPhoneEdition = (LinearLayout) v.findViewById(R.id.linearButtonManualPhoneEdition);
        buttonReplace = (BootstrapButton) v.findViewById(R.id.buttonReplace);
        buttonStatusSms = (BootstrapButton) v.findViewById(R.id.buttonStatusSms);

        // Fields start disabled with the plain background and stay so until a manual-edit button
        // enables them.
        disableAllFields();

        return v;
    }

    /**
     * Enables or disables an EditText and sets the matching background
     *
     * @param editText EditText to be formatted
     * @param isEnabled Whether the EditText is editable
     */
    private void handlerEditTextField(EditText editText, boolean isEnabled) {
        // The background is chosen by API level because setBackground only exists from Jelly Bean
        // on; older devices use setBackgroundDrawable. A null EditText is ignored.
        final int sdk = Build.VERSION.SDK_INT;
        final int jellyBean = Build.VERSION_CODES.JELLY_BEAN;
        if (editText != null) {
            editText.setEnabled(isEnabled);

            Drawable drawable;
            if (isEnabled) {
                // The enabled background is read from the theme attribute edit_text_drawable, so
                // it follows the current theme; the TypedArray is recycled right after reading.
                int[] attrs = {R.attr.edit_text_drawable};
                TypedArray ta = getActivity().obtainStyledAttributes(attrs);
                drawable = ta.getDrawable(0);
                ta.recycle();
            } else {
                drawable = getResources().getDrawable(R.drawable.text_input_box_simple);
            }

            if (sdk < jellyBean) {
                editText.setBackgroundDrawable(drawable);
            } else {
                editText.setBackground(drawable);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Items from menu_equipment are added to the action bar; onOptionsItemSelected below
        // leaves all handling to the superclass.
        inflater.inflate(R.menu.menu_equipment, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Listeners are attached here rather than in onCreateView, so each resume sets them again
        // before loadUnitDetails fills the fields.
        progressBar.setProgress(10);
        progressBar.startAnimation(fadeIn);

        buttonNext.startAnimation(fadeIn);
        buttonNext.setOnClickListener(buttonNextListener);

        buttonReplace.setOnClickListener(buttonReplaceListener);

        buttonStatusSms.setOnClickListener(buttonStatusSmsListener);

        // Check valid format to imei on focus changed
        editTextIMEI.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (!Utils.isValidImeiOfUnit(editTextIMEI.getText().toString())) {
                        editTextIMEI.setError(String.format(getString(R.string.error_invalid_imei), editTextIMEI.getText().toString().length()));
                    } else {
                        editTextIMEI.setError(null);
                    }
                }
            }
        });

        // Check valid format to erp on focus changed
        editTextERP.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (editTextERP.getText().toString().length() != 9) {
                        editTextERP.setError(String.format(getString(R.string.error_invalid_erp), editTextERP.getText().toString().length()));
                    } else {
                        editTextERP.setError(null);
                    }
                }
            }
        });

        // Populate Material description textView
        editTextERP.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable == null) {
                    textViewMaterialName.setText("");
                } else {
                    String erp = editable.toString();
                    if (erp.length() != 9) {
                        textViewMaterialName.setText("");
                    } else {
                        textViewMaterialName.setText(getMaterialNameByReference());
                    }
                }
            }
        });

        // Check valid format of phone on focus changed
        editTextPhoneNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (editTextPhoneNumber.getText().toString().length() < 1) {
                        editTextPhoneNumber.setError(getString(R.string.error_empty_phone_number));
                    } else {
                        if(Utils.getNumberPhoneValidFormat(getActivity(), editTextPhoneNumber.getText().toString(), false) == null) {
                            editTextPhoneNumber.setError(getString(R.string.error_invalid_phone_number));
                        } else {
                            editTextPhoneNumber.setError(null);
                        }
                    }
                }
            }
        });

        // Going back is not offered from this step.
        buttonBack.setEnabled(false);
        buttonBack.startAnimation(fadeIn);

        // Runs after the watchers are attached, so setting the ERP text here also fills in the
        // material name.
        loadUnitDetails();
    }

    private String getMaterialNameByReference() {
        // Falls back to the "unknown material" label when no material matches the reference or
        // when the material's name is null or empty.
        String materialName = getResources().getString(R.string.unit_details_material_unknown);

        Material material = Material.findByReference(editTextERP.getText().toString());
        if (material != null && material.getName() != null && !material.getName().isEmpty()) {
            materialName = material.getName();
        }

        return materialName;
    }

    /**
     * Used at view creation and after every scan result, so fields return to read-only after a
     * scan.
     */
    private void disableAllFields() {
        handlerEditTextField(editTextPhoneNumber, false);
        handlerEditTextField(editTextIMEI, false);
        handlerEditTextField(editTextERP, false);
    }

    /**
     * Loads unit details from the job to the edittexts
     */
    public void loadUnitDetails() {
        // With no job nothing happens. A job without a unit gets a new, unsaved Unit, and the
        // fields keep whatever text they already have.
        if (mJob != null) {
            if (mJob.getUnit() == null) {
                mJob.setUnit(new Unit());
            } else {
                // Load phone number
                if (mJob.getUnit().getPhone() != null) {
                    editTextPhoneNumber.setText(mJob.getUnit().getPhone());
                }

                // Load IMEI
                if (mJob.getUnit().getImei() != null) {
                    editTextIMEI.setText(mJob.getUnit().getImei());
                }

                // Load ERP from the unit material, or else from the unit type material
                UnitType uT = null;
                // The unit type is looked up only to supply a fallback ERP reference when the unit
                // has no usable material.
                if (mJob.getUnit().getUnitTypeId() != null) {
                    uT = UnitType.findByApiId(mJob.getUnit().getUnitTypeId());
                }
                Material m = null;
                // A material id of 0 is treated the same as no material.
                if (mJob.getUnit().getMaterialId() != null && mJob.getUnit().getMaterialId() != 0) {
                    m = Material.findByApiId(mJob.getUnit().getMaterialId());
                }

                // The unit's own material reference wins; the unit type's default material is used
                // only when the unit has none, and nothing is set if that one is missing too.
                if (m != null) {
                    editTextERP.setText(Material.findByApiId(mJob.getUnit().getMaterialId()).getReference());
                } else if (uT != null && uT.getMaterialId() != null) {
                    Material unitTypeMaterial = Material.findByApiId(uT.getMaterialId());
                    if (unitTypeMaterial != null)
                        editTextERP.setText(unitTypeMaterial.getReference());
                }
            }

            // The job type is compared case-insensitively. Maintenance jobs hide the scan header
            // and allow editing only the phone; all other jobs hide the replace and status-SMS
            // buttons and offer scanning and full manual editing.
            if (mJob.getType().toLowerCase().equals(JobType.MAINTENANCE.toString().toLowerCase())) {
                linearHeader.setVisibility(View.GONE);
                linearButtonManualPhoneEdition.setVisibility(View.VISIBLE);
                buttonManualPhoneEdition.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        editTextPhoneNumber.requestFocus();
                        handlerEditTextField(editTextPhoneNumber, true);
                    }
                });

            } else {
                buttonReplace.setVisibility(View.GONE);
                buttonStatusSms.setVisibility(View.GONE);

                buttonScanQrCode.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Call QR Code scanner
                        Intent intent = new Intent(getActivity().getApplicationContext(), ScanQrCodeActivity.class);
                        // The scanner's answer comes back through onActivityResult under
                        // REQUEST_CODE.
                        startActivityForResult(intent, REQUEST_CODE);
                    }
                });

                buttonManualEdition.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Manual edition unlocks all three fields at once; they stay editable
                        // until a scan result locks them again.
                        handlerEditTextField(editTextPhoneNumber, true);
                        handlerEditTextField(editTextIMEI, true);
                        handlerEditTextField(editTextERP, true);
                    }
                });

                linearHeader.setVisibility(View.VISIBLE);
                linearButtonManualPhoneEdition.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Method that encapsulates the saving from edit text to Model classes
     */
    public void saveUnitDetails() {
        // The order is IMEI, then phone, then ERP; each step saves the unit and the job on its
        // own, so a full call persists them up to three times.
        saveUnitIMEI();
        saveUnitPhone();
        saveUnitERPIfValid();
    }

    /**
     * Saves the values from unit IMEI
     */
    public void saveUnitIMEI() {
        // Save IMEI to object
        mJob.getUnit().setImei(editTextIMEI.getText().toString());

        mJob.getUnit().save();
        mJob.save();
    }

    /** Saves the values from unit Phone number */
    public void saveUnitPhone() {
        // Save unit phone number into object
        mJob.getUnit().setPhone(editTextPhoneNumber.getText().toString());

        mJob.getUnit().save();
        mJob.save();
    }

    /**
     * Saves the values from unit ERP if the format is valid
     */
    public void saveUnitERPIfValid() {
        // A silent form of the ERP checks in saveUnitOrErrorsAndGoToFragment. The reference must
        // match a material, be 9 characters long and be linked to the job's client, or the unit's
        // material stays unchanged. No error is shown.
        if (editTextERP.getText() != null) {
            Material m = Material.findByReference(editTextERP.getText().toString());

            if (m != null) {
                if (editTextERP.getText().toString().length() == 9) {
                    ClientMaterial cM = ClientMaterial.exists(mJob.getLocal().getClient(), m);

                    if (cM == null) {
                        // This early return also skips the final unit and job saves at the end of
                        // the method.
                        return;
                    }

                    // Verify if unit has UnitType and add to job object
                    UnitType uT = m.getUnitType();
                    // Unlike the strict path, a material without a unit type is still accepted
                    // here; only the unit type id is left as it was.
                    if (uT != null) {
                        mJob.getUnit().setUnitTypeId(uT.getApiId());
                    }
                    // Save the material id to object
                    mJob.getUnit().setMaterialId(m.getApiId());

                    // Create materialAdded if job is Installation, otherwise update the existing one
                    JobMaterialAdded mA = JobMaterialAdded.exists(m, mJob);
                    // When the job is an installation and this material is not yet in the job,
                    // every added material that has a unit type is deleted, and a new entry is
                    // created with the IMEI as its serial number. The unit material is therefore
                    // replaced rather than accumulated.
                    if (mA == null && mJob.getType().toUpperCase().equals(JobType.INSTALLATION.toString())) {

                        if (mJob.getMaterialAdded() != null && mJob.getMaterialAdded().size() > 0) {
                            for (JobMaterialAdded materialAdded : mJob.getMaterialAdded()) {
                                UnitType unitType = materialAdded.getMaterial().getUnitType();
                                if (unitType != null) {
                                    materialAdded.delete();
                                }
                            }
                        }

                        JobMaterialAdded newMaterialAdded = new JobMaterialAdded(editTextIMEI.getText().toString(), m, mJob);
                        newMaterialAdded.save();
                    } else if (mA != null) {
                        mA.setSerialNumber(editTextIMEI.getText().toString());
                        mA.save();
                    }
                }
            }
        }

        // Reached whenever no early return happened, including when the reference did not match a
        // material or was not 9 characters long.
        mJob.getUnit().save();
        mJob.save();
    }

    @Override
    public void onStop() {
        // Leaving the screen keeps whatever is typed, even if it would fail the checks done by the
        // Next button.
        super.onStop();

        // Save unit details
        if (mJob != null && mJob.getUnit() != null)
            saveUnitDetails();
    }

    /**
     * Tells saveUnitOrErrorsAndGoToFragment where to go once validation passes.
     */
    public enum GoToFragment {
        STATUS_SMS,
        NEXT_FRAGMENT
    }

    /**
     * Saves the values from UnitDetails if correctly filled
     *
     * @param type Type to know if has to request the SMS or go to the next fragment
     */
    public void saveUnitOrErrorsAndGoToFragment(GoToFragment type) {
        // An empty phone stops here with a popup and a field error. A non-empty phone in a
        // recognizable format is replaced by its normalized form in both the field and the unit.
        // An unrecognized format is not rejected here; goToFragment asks the user about it later.
        if (mJob.getUnit() != null) {
            if (editTextPhoneNumber.getText() != null && editTextPhoneNumber.getText().toString().length() < 1) {
                ((BaseActivity) getActivity()).showPopupWarningMessage(getActivity(), getString(R.string.error_title), getString(R.string.error_fields_with_error));
                editTextPhoneNumber.setError(getString(R.string.error_empty_phone_number));
                editTextPhoneNumber.requestFocus();
                return;
            }

            if (editTextPhoneNumber.getText() != null) {
                String phoneTreated = Utils.getNumberPhoneValidFormat(getActivity(), editTextPhoneNumber.getText().toString(), false);
                if (phoneTreated != null) {
                    editTextPhoneNumber.setText(phoneTreated);
                    mJob.getUnit().setPhone(phoneTreated);
                }
            }

            // Only installation jobs require a valid IMEI and a known ERP material; every other
            // job type navigates right away.
            if (mJob.getType().toUpperCase().equals(JobType.INSTALLATION.toString())) {
                if (editTextIMEI.getText() == null || !Utils.isValidImeiOfUnit(editTextIMEI.getText().toString())) {
                    ((BaseActivity) getActivity()).showPopupWarningMessage(getActivity(), getString(R.string.error_title), String.format(getString(R.string.error_fields_with_error), editTextIMEI.getText().toString().length()));
                    editTextIMEI.setError(String.format(getString(R.string.error_invalid_imei), editTextIMEI.getText().toString().length()));
                    editTextIMEI.requestFocus();
                    return;
                }

                // IMEI is correct, save it to object
                mJob.getUnit().setImei(editTextIMEI.getText().toString());

                if (editTextERP.getText() != null) {
                    Material m = Material.findByReference(editTextERP.getText().toString());

                    String errorMessage;
                    // A reference whose length is not 9 gets the generic error plus a field error
                    // and focus. A 9-character reference that matches no material gets the
                    // material-not-found message naming it.
                    if (m == null) {
                        if (editTextERP.getText() != null && editTextERP.getText().toString().length() != 9) {
                            errorMessage = getString(R.string.error_fields_with_error);
                            editTextERP.setError(String.format(getString(R.string.error_invalid_erp), editTextERP.getText().toString().length()));
                            editTextERP.requestFocus();
                        } else {
                            errorMessage = getString(R.string.error_material_not_found, editTextERP.getText().toString());
                        }

                        ((BaseActivity) getActivity()).showPopupWarningMessage(getActivity(), getString(R.string.error_title), errorMessage);
                        return;
                    } else {
                        // The material must also be registered for the client of the job's
                        // location before it can be linked to the unit.
                        ClientMaterial cM = ClientMaterial.exists(mJob.getLocal().getClient(), m);

                        if (cM == null) {
                            ((BaseActivity) getActivity()).showPopupWarningMessage(getActivity(), getString(R.string.error_title), getString(R.string.error_material_client_not_found, editTextERP.getText().toString()));
                            return;
                        }

                        UnitType uT = m.getUnitType();
                        // Here, unlike in saveUnitERPIfValid, a material without a unit type is
                        // rejected with an error.
                        if (uT == null) {
                            ((BaseActivity) getActivity()).showPopupWarningMessage(getActivity(), getString(R.string.error_title), getString(R.string.error_erp_not_found, editTextERP.getText().toString()));
                            return;
                        } else {
                            // Set the unit type id
                            mJob.getUnit().setUnitTypeId(uT.getApiId());
                        }

                        // Set the material id
                        mJob.getUnit().setMaterialId(m.getApiId());

                        // Create materialAdded if job is Installation, otherwise update the existing one
                        JobMaterialAdded mA = JobMaterialAdded.exists(m, mJob);

                        // Uses the same replace-or-update rule for added materials as
                        // saveUnitERPIfValid.
                        if (mA == null && mJob.getType().toUpperCase().equals(JobType.INSTALLATION.toString())) {
                            if (mJob.getMaterialAdded() != null && mJob.getMaterialAdded().size() > 0) {
                                for (JobMaterialAdded materialAdded : mJob.getMaterialAdded()) {
                                    UnitType unitType = materialAdded.getMaterial().getUnitType();
                                    if (unitType != null) {
                                        materialAdded.delete();
                                    }
                                }
                            }

                            JobMaterialAdded newMaterialAdded = new JobMaterialAdded(editTextIMEI.getText().toString(), m, mJob);
                            newMaterialAdded.save();
                        } else if (mA != null) {
                            mA.setSerialNumber(editTextIMEI.getText().toString());
                            mA.save();
                        }

                        // Navigation happens only after every installation check has passed.
                        goToFragment(type);
                    }
                }
            } else {
                goToFragment(type);
            }

            // These saves run after goToFragment returns, including while its invalid-phone dialog
            // is still waiting for an answer; early returns above skip them.
            mJob.getUnit().save();
            mJob.save();
        }
    }

    /**
     * Method to determine the fragment to show
     *
     * @param type Type of fragment the user is requesting
     */
    private void goToFragment(GoToFragment type) {
        // STATUS_SMS opens the SMS screen with message type STATUS without checking the phone
        // format. NEXT_FRAGMENT checks the phone again and opens a dialog when it is not
        // recognized.
        switch (type) {
            case STATUS_SMS:
                ((JobsActivity) getActivity()).switchFragment(SmsFragment.newInstance(MessageType.STATUS));
                break;
            case NEXT_FRAGMENT:
                if(Utils.getNumberPhoneValidFormat(getActivity(), editTextPhoneNumber.getText().toString(), false) == null) {
                    MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
                    builder.title(getString(R.string.error_title));
                    builder.content(getString(R.string.error_invalid_phone_number));
                    builder.positiveText(getString(R.string.error_invalid_phone_number_dialog_proceed_anyway_button));
                    builder.negativeText(getString(R.string.error_invalid_phone_number_dialog_back_button));
                    builder.callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            // Choosing "proceed anyway" keeps the unformatted phone on the unit
                            // and moves on to the tanks step.
                            editTextPhoneNumber.setText(editTextPhoneNumber.getText().toString());
                            mJob.getUnit().setPhone(editTextPhoneNumber.getText().toString());
                            nextFragment();
                        }

                        @Override
                        public void onNegative(MaterialDialog dialog) {
                            // Going back only closes the dialog, leaving the user on this screen
                            // to correct the number.
                            super.onNegative(dialog);
                        }
                    });
                    // The dialog uses the light theme when the activity's selected theme is the
                    // light Mammut theme, and the dark theme otherwise.
                    builder.theme(((JobsActivity) getActivity()).getThemeSelected() == BaseActivity.getThemeMammutLight() ? Theme.LIGHT : Theme.DARK);
                    builder.show();
                } else {
                    nextFragment();
                }
                break;
        }
    }

    /**
     * Forwards the URI to the host activity's listener when one is attached.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    // Buttons listener
    public View.OnClickListener buttonReplaceListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mJob.getUnit() != null) {
                ((JobsActivity) getActivity()).switchFragment(new ReplaceUnitFragment());
            }
        }
    };

    /**
     * Runs the full validation, then opens the status SMS screen instead of the next step.
     */
    public View.OnClickListener buttonStatusSmsListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            saveUnitOrErrorsAndGoToFragment(GoToFragment.STATUS_SMS);
        }
    };

    /**
     * Attached to the activity's footer Next button in onResume.
     */
    public View.OnClickListener buttonNextListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            saveUnitOrErrorsAndGoToFragment(GoToFragment.NEXT_FRAGMENT);
        }
    };

    /**
     * Method that calls the another fragment
     */
    public void nextFragment() {
        // Go to next fragment
        TanksDetailsFragment nextFragment = new TanksDetailsFragment();

        ((JobsActivity) getActivity()).switchFragment(nextFragment);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement OnFragmentInteractionListener; otherwise attaching
        // fails with a ClassCastException naming the activity.
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Identifies results coming from ScanQrCodeActivity in onActivityResult.
     */
    private static final int REQUEST_CODE = 123;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only REQUEST_CODE is handled, and scan data is read only when the result is RESULT_OK.
        // The scanned string, stored under the BundleKey.QRCODE extra, is deserialized, and a null
        // outcome means the format was not recognized.
        switch (requestCode) {
            case REQUEST_CODE: {
                if (resultCode == Activity.RESULT_OK) {
                    String newText = data.getStringExtra(BundleKey.QRCODE.toString());

                    IQrCode iQrCode = new QrCodeLogic().DeSerialize(newText);

                    // Check if the message has correct format
                    if (iQrCode != null) {
                        // Check if message is a LoggerQrCode type
                        if (iQrCode.GetType() == QrCodeTypeEnum.LoggerQrCode) {
                            // Check if message contains phone number and set into the text field
                            if (((LoggerQrCode) iQrCode).getPhone() != null && ((LoggerQrCode) iQrCode).getPhone().length() > 0) {
                                editTextPhoneNumber.setError(null);
                                editTextPhoneNumber.setText(((LoggerQrCode) iQrCode).getPhone());
                            }

                            editTextIMEI.setError(null);
                            editTextERP.setError(null);
                            // Setting the ERP text triggers the watcher, so the material name is
                            // refreshed before the values are saved.
                            editTextIMEI.setText(((LoggerQrCode) iQrCode).getImei());
                            editTextERP.setText(((LoggerQrCode) iQrCode).getErpReference());

                            // Save details in unit
                            saveUnitDetails();

                            // Save protocol info to unit
                            if (((LoggerQrCode) iQrCode).getProtocol().toUpperCase().equals("R")) {
                                mJob.getUnit().setProtocol("R");
                            } else { // Default will be I
                                mJob.getUnit().setProtocol("I");
                            }

                            mJob.getUnit().save();
                            mJob.save();
                        } else if (iQrCode.GetType() == QrCodeTypeEnum.RtuQrCode) {
                            ((BaseActivity) getActivity()).showPopupWarningMessage(getActivity(), getString(R.string.error_title), getString(R.string.qr_code_wrong_logger));
                        } else if (iQrCode.GetType() == QrCodeTypeEnum.DisplayQrCode) {
                            ((BaseActivity) getActivity()).showPopupWarningMessage(getActivity(), getString(R.string.error_title), getString(R.string.qr_code_wrong_logger_display_found));
                        }
                    } else {
                        ((BaseActivity) getActivity()).showPopupWarningMessage(getActivity(), getString(R.string.error_title), getString(R.string.qr_code_invalid));
                    }
                }

                // Also runs for cancelled scans, so any field unlocked by manual edition becomes
                // read-only again.
                disableAllFields();
            }
        }
    }
}
