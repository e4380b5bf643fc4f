/*
 * Lets the user swap the equipment unit attached to the current job for a new one, filled in by
 * scanning a logger QR code or by typing a phone number, an IMEI and a nine-character ERP
 * reference. The three inputs start disabled. The manual edition button enables them, and every
 * scan result disables them again. Focus and text listeners attached in onResume give per-field
 * feedback and show the material name once the reference reaches nine characters. The home button
 * and the back key both go through goBackHandler, which leaves at once when nothing was typed and
 * otherwise runs replaceUnit, whose checks must all pass before the unit, the job and its
 * added-material records are saved.
 */
package pt.isa.mammut.fragments.job.step1;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.beardedhen.androidbootstrap.BootstrapButton;

import pt.isa.mammut.R;
import pt.isa.mammut.activities.BaseActivity;
import pt.isa.mammut.activities.JobsActivity;
import pt.isa.mammut.activities.ScanQrCodeActivity;
import pt.isa.mammut.fragments.job.BaseJobFragment;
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

/**
 * Extends BaseJobFragment, which supplies the inherited showErrorMessage and the onBackPressed
 * hook used here; the hosting activity is cast to JobsActivity, ActionBarActivity and
 * BaseActivity, so it must be all three.
 */
public class ReplaceUnitFragment extends BaseJobFragment {
    /*
     * The request code that must be used on startActivityForResult
     */
    final private static int REQUEST_CODE = 123;

    final private static String TAG = "ReplaceUnit";

    private TextView textViewMaterialName;
    private EditText editTextPhoneNumber;
    private EditText editTextIMEI;
    private EditText editTextERP;
    private BootstrapButton buttonScanQrCode;
    private BootstrapButton buttonManualEdition;

    /**
     * Taken from the hosting JobsActivity in onCreateView; its unit is the one goBackHandler
     * passes to replaceUnit, so that depends on onCreateView having run first.
     */
    private Job mJob;

    /**
     * The protocol of the last scanned logger code, stored on the unit only by replaceUnit.
     */
    private String mProtocol;

    @Override
    public String getFragmentName() {
        return TAG;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onOptionsItemSelected receives the home item that triggers goBackHandler.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        ((ActionBarActivity) getActivity()).getSupportActionBar()
                .setTitle(getString(R.string.replace_unit_title));

        // Initialize some objects here
        mJob = ((JobsActivity) getActivity()).getJob();

        View v = inflater.inflate(R.layout.fragment_unit_replace, container, false);

        // Setup view
        editTextPhoneNumber = (EditText) v.findViewById(R.id.editTextPhoneNumber);
        editTextERP = (EditText) v.findViewById(R.id.editTextERP);
        textViewMaterialName = (TextView) v.findViewById(R.id.textViewMaterialName);
        editTextIMEI = (EditText) v.findViewById(R.id.editTextIMEI);
        buttonScanQrCode = (BootstrapButton) v.findViewById(R.id.buttonScanQrCode);
        buttonManualEdition = (BootstrapButton) v.findViewById(R.id.buttonManualEdition);

        // Fields start read-only with the plain box background; only the manual edition button
        // enables them, so typing is possible only after pressing it.
        handlerFields(false);

        return v;
    }

    /**
     * Enable disable fields
     * @param isEnabled boolean value
     */
    private void handlerFields(boolean isEnabled) {
        int sdk = Build.VERSION.SDK_INT;

        editTextPhoneNumber.setEnabled(isEnabled);
        editTextIMEI.setEnabled(isEnabled);
        editTextERP.setEnabled(isEnabled);

        Drawable drawable;

        if (isEnabled) {
            int[] attrs = new int[]{
                    R.attr.edit_text_drawable
            };
            // Enabled fields take their drawable from the current theme's edit_text_drawable
            // attribute, so their look follows the chosen theme; the TypedArray is recycled once
            // the drawable has been read.
            TypedArray ta = getActivity().obtainStyledAttributes(attrs);
            drawable = ta.getDrawable(0);
            ta.recycle();
        } else {
            // Disabled fields use one fixed plain box, whatever the theme.
            drawable = getResources().getDrawable(R.drawable.text_input_box_simple);
        }

        // View.setBackground only exists from API level 16, so older devices fall back to
        // setBackgroundDrawable with the same drawable.
        if (sdk < Build.VERSION_CODES.JELLY_BEAN) {
            editTextPhoneNumber.setBackgroundDrawable(drawable);
            editTextIMEI.setBackgroundDrawable(drawable);
            editTextERP.setBackgroundDrawable(drawable);
        } else {
            editTextPhoneNumber.setBackground(drawable);
            editTextIMEI.setBackground(drawable);
            editTextERP.setBackground(drawable);
        }
    }

    /**
     * Validate form
     *
     * @return boolean value
     */
    private boolean isTheFormValid() {
        String phone = editTextPhoneNumber.getText().toString();
        String erp = editTextERP.getText().toString();
        String imei = editTextIMEI.getText().toString();

        // Only the first empty field, checked in the order phone, IMEI, ERP, gets a message. The
        // return is false if any of the three is empty and says nothing about format, which
        // replaceUnit checks afterwards.
        if (phone.isEmpty()) {
            showErrorMessage(getString(R.string.error_empty_phone_number));
        } else if (imei.isEmpty()) {
            showErrorMessage(getString(R.string.error_empty_imei));
        } else if (erp.isEmpty()) {
            showErrorMessage(getString(R.string.add_edit_error_empty_erp));
        }

        return (!phone.equals("") && !erp.equals("") && !imei.equals(""));
    }

    /**
     * Check if the user modified the activity creating a unit
     */
    private boolean hasModified() {
        String phone = editTextPhoneNumber.getText().toString();
        String erp = editTextERP.getText().toString();
        String imei = editTextIMEI.getText().toString();

        // True as soon as any one field holds text; for example, typing only an IMEI makes the
        // back action go through validation instead of leaving.
        return (!phone.equals("") || !erp.equals("") || !imei.equals(""));
    }

    /**
     * Shared by the home button and the back key. With all fields empty it pops the back stack at
     * once. Otherwise it leaves only when the form is complete and replaceUnit returns true, so a
     * partial or failed entry keeps the user here unless they accept the discard dialog.
     */
    private void goBackHandler() {
        if (hasModified()) {
            if (isTheFormValid()) {
                Unit unit = mJob.getUnit();
                // A job without a unit stays on this screen, since there is nothing to replace.
                if (unit != null && replaceUnit(unit)) {
                    getFragmentManager().popBackStack();
                }
            }
        } else {
            getFragmentManager().popBackStack();
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home: {
                goBackHandler();
                break;
            }

            default:
                // Every item, including ones passed to the superclass, is reported as handled by
                // the true below.
                super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    public void onBackPressed() {
        goBackHandler();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The click, focus and text listeners are attached here rather than in onCreateView, so
        // they are set on every resume.
        buttonScanQrCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Launch BarCode activity
                Intent intent = new Intent(getActivity().getApplicationContext(), ScanQrCodeActivity.class);
                // The scan result comes back through onActivityResult under REQUEST_CODE.
                startActivityForResult(intent, REQUEST_CODE);
            }
        });

        buttonManualEdition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handlerFields(true);
            }
        });



        editTextIMEI.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Checks run only when focus leaves the field, so the error shows after editing
                // rather than on each keystroke; the IMEI message is formatted with the current
                // text length.
                if (!hasFocus) {
                    // Validate IMEI on loose focus
                    if (!Utils.isValidImeiOfUnit(editTextIMEI.getText().toString())) {
                        editTextIMEI.setError(String.format(getString(R.string.error_invalid_imei), editTextIMEI.getText().toString().length()));
                    } else {
                        editTextIMEI.setError(null);
                    }
                }
            }
        });

        editTextERP.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // Validate ERP on loose focus
                    if (editTextERP.getText().toString().length() != 9) {
                        editTextERP.setError(String.format(getString(R.string.error_invalid_erp), editTextERP.getText().toString().length()));
                    } else {
                        editTextERP.setError(null);
                    }
                }
            }
        });

        editTextERP.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable == null) {
                    textViewMaterialName.setText("");
                } else {

                    String erp = editable.toString();

                    // The material is looked up only at exactly nine characters, so typing the
                    // ninth character fills the label and deleting one clears it again.
                    if (erp.length() != 9) {
                        textViewMaterialName.setText("");
                    } else {
                        textViewMaterialName.setText(getMaterialNameByReference());
                    }
                }
            }
        });

        editTextPhoneNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // Validate Phone on loose focus
                    if (editTextPhoneNumber.getText().toString().length() < 1) {
                        editTextPhoneNumber.setError(getString(R.string.error_empty_phone_number));
                    } else if (Utils.getNumberPhoneValidFormat(getActivity(), editTextPhoneNumber.getText().toString(), false) == null) {
                        editTextPhoneNumber.setError(getString(R.string.error_invalid_phone_number));
                    } else {
                        editTextPhoneNumber.setError(null);
                    }
                }
            }
        });
    }

    /**
     * Reads the ERP field directly and falls back to the unknown-material string when no Material
     * has that reference; the text is passed as typed, while replaceUnit upper-cases it before its
     * own lookup.
     */
    private String getMaterialNameByReference() {

        String materialName = getResources().getString(R.string.unit_details_material_unknown);

        // Get the material by ERP reference and mark result
        Material material = Material.findByReference(editTextERP.getText().toString());
        if (material != null) {
            materialName = material.getName();
        }
        return materialName;
    }

    /**
     * Runs its checks in a fixed order and returns false at the first failure, writing nothing
     * before all of them pass: phone present, IMEI valid and different from the current one, ERP
     * of nine characters, new material linked to the job's client, material active, unit type
     * found. Only then are the added-material record, the cleanup of the old material, the unit
     * and the job saved, and the true result lets goBackHandler pop the screen.
     */
    private boolean replaceUnit(Unit unit) {
        if (editTextPhoneNumber.getText() == null || editTextPhoneNumber.getText().toString().isEmpty()) {
            // Show error
            ((BaseActivity) getActivity()).showPopupWarningMessage(getActivity(), getString(R.string.error_title), getString(R.string.error_fields_with_error));
            // Besides the popup, the field gets the error and the focus, so the user lands on the
            // problem.
            editTextPhoneNumber.setError(getString(R.string.error_empty_phone_number));
            editTextPhoneNumber.requestFocus();
            return false;
        }

        if (editTextPhoneNumber.getText() != null) {
            // A recognised number replaces the typed text with its formatted form, and that is
            // what is later stored on the unit. An unrecognised one only shows a dialog whose
            // button just closes it; the method does not wait for it and carries on with the typed
            // text.
            String phoneTreated = Utils.getNumberPhoneValidFormat(getActivity(), editTextPhoneNumber.getText().toString(), false);
            if (phoneTreated != null) {
                editTextPhoneNumber.setText(phoneTreated);
            } else {
                MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
                builder.title(getString(R.string.error_title));
                builder.content(getString(R.string.error_invalid_phone_number));
                builder.positiveText(getString(R.string.error_invalid_phone_number_dialog_proceed_anyway_button));
                builder.callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                    }
                });
                builder.theme(((JobsActivity) getActivity()).getThemeSelected() == BaseActivity.getThemeMammutLight() ? Theme.LIGHT : Theme.DARK);
                builder.show();
            }
        }

        /** Validate fields **/
        if (editTextIMEI.getText() == null || !Utils.isValidImeiOfUnit(editTextIMEI.getText().toString())) {
            // Show error
            ((BaseActivity) getActivity()).showPopupWarningMessage(getActivity(), getString(R.string.error_title), String.format(getString(R.string.error_fields_with_error), editTextIMEI.getText().toString().length()));
            editTextIMEI.setError(String.format(getString(R.string.error_invalid_imei), editTextIMEI.getText().toString().length()));
            editTextIMEI.requestFocus();
            return false;
        }

        // IMEI must not be the same as the one in the unit
        if (unit.getImei() != null && unit.getImei().toUpperCase().equals(editTextIMEI.getText().toString().toUpperCase())) {
            // Show error
            ((BaseActivity) getActivity()).showPopupWarningMessage(getActivity(), getString(R.string.error_title), getString(R.string.replace_unit_error_same_imei));
            // The comparison above ignores case, and a unit with no IMEI skips this check.
            return false;
        }

        if (editTextERP.getText() == null || editTextERP.getText().toString().length() != 9) {
            // Show error
            ((BaseActivity) getActivity()).showPopupWarningMessage(getActivity(), getString(R.string.error_title), getString(R.string.error_fields_with_error));
            editTextERP.setError(String.format(getString(R.string.error_invalid_erp), editTextERP.getText().toString().length()));
            editTextERP.requestFocus();
            return false;
        }

        // Upper-cased before the lookup, so the search uses the upper-case form whatever case was
        // typed.
        String reference = editTextERP.getText().toString().toUpperCase();

        // Get the material by ERP reference and mark result
        Material materialToRemove = unit.getMaterialId() != null ? Material.findByApiId(unit.getMaterialId()) : null;
        // materialToRemove comes from the unit's current material id and may be null; it is only
        // used for the cleanup of the old records further down.
        Material materialToAdd = Material.findByReference(reference);

        /*
         * Check if the client association exists. If not, we must notify the user.
         */
        if (materialToAdd != null) {
            // A null materialToAdd skips this client check and then fails the active test below,
            // so a reference with no matching material ends with the disabled-material message.
            ClientMaterial cM = ClientMaterial.exists(this.mJob.getLocal().getClient(), materialToAdd);
            if (cM == null) {
                showErrorMessageDiscardEquipment(getString(R.string.replace_unit_error_material_client_not_found_dialog_message, editTextERP.getText().toString()));
                return false;
            }
        }

        /*
         * Check if the material associated with the new unit is not disabled
         */
        if (materialToAdd != null && materialToAdd.isActive()) {

            /*
             * Check if an unit type has been found. If not we do not save and inform the user.
             */
            UnitType unitType = UnitType.findByMaterialId(materialToAdd.getApiId());
            if (unitType == null) {
                showErrorMessageDiscardEquipment(getString(R.string.replace_unit_replace_unit_type_not_found_for_erp_dialog_message, editTextERP.getText().toString()));
                return false;
            } else {
                /*
                 * Once we reach this point, we will associate this equipment with us, the job.
                 */
                mJob.getUnit().setMaterialId(materialToAdd.getApiId());

                /*
                 * Now, we check if that material already exists in this job. If not we just add it.
                 */
                JobMaterialAdded materialAdded = JobMaterialAdded.exists(materialToAdd, mJob, editTextIMEI.getText().toString());
                // The record is looked up by material, job and new IMEI; an existing one only has
                // its serial number rewritten and saved again, so repeated attempts add no
                // duplicates.
                if (materialAdded == null) {
                    materialAdded = new JobMaterialAdded(editTextIMEI.getText().toString(), materialToAdd, mJob);
                    materialAdded.save();
                } else {
                    materialAdded.setSerialNumber(editTextIMEI.getText().toString());
                    materialAdded.save();
                }

                // The old material is cleaned up only when both it and the old IMEI are known. It
                // is removed from the job's material list only for an original unit, while its
                // added-material entry is deleted in either case.
                if (materialToRemove != null && unit.getImei() != null) {
                    if (unit.isOriginal()) {
                        this.mJob.removeMaterial(materialToRemove, unit.getImei());
                    }
                    this.mJob.deleteFromAddedMaterialList(materialToRemove, unit.getImei());
                }

                // Save unit
                unit.setOriginal(false);
                // The unit was marked non-original on the line above, so a later replacement of
                // this same unit only touches the added-material list and not the job's material
                // list.
                unit.setImei(editTextIMEI.getText().toString());
                unit.setPhone(editTextPhoneNumber.getText().toString());
                unit.setUnitTypeId(unitType.getApiId());
                if (mProtocol != null)
                    unit.setProtocol(mProtocol);
                unit.save();

                // Saved after the unit, so the job and its unit both reflect the replacement
                // before true is returned.
                this.mJob.save();
                return true;
            }
        } else {
            // Erro porque o material está desativado
            showErrorMessageDiscardEquipment(getString(R.string.replace_unit_error_material_disabled_dialog_message));
            return false;
        }
    }

    /**
     * Show error message warning that gonna discard the equipment.
     *
     * @param error
     */
    private void showErrorMessageDiscardEquipment(String error) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        builder.title(getResources().getString(R.string.error_title));
        builder.content(error);
        builder.positiveText(getResources().getString(R.string.replace_unit_replace_failed_go_back_handler_dialog_positive));
        builder.negativeText(getResources().getString(R.string.replace_unit_replace_failed_go_back_handler_dialog_negative));
        builder.callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                getFragmentManager().popBackStack();
            }

            @Override
            public void onNegative(MaterialDialog dialog) {
                super.onNegative(dialog);
            }
        });
        // The dialog uses the light theme only when the activity's selected theme is the Mammut
        // light theme, and the dark one otherwise.
        builder.theme(((JobsActivity) getActivity()).getThemeSelected() == BaseActivity.getThemeMammutLight() ? Theme.LIGHT : Theme.DARK);
        builder.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only results for REQUEST_CODE are handled here; other request codes get only the
        // superclass handling above.
        switch (requestCode) {
            case REQUEST_CODE:
                // Handle result of BarCode
                if (resultCode == Activity.RESULT_OK) {
                    // get String data from Intent
                    String newText = data.getStringExtra("QRCODE");

                    // A null from DeSerialize means the text is not a recognised QR code. RTU and
                    // display codes are recognised but rejected with their own messages, and only
                    // logger codes fill the form.
                    IQrCode iQrCode = new QrCodeLogic().DeSerialize(newText);
                    if (iQrCode != null) {
                        if (iQrCode.GetType() == QrCodeTypeEnum.LoggerQrCode) {

                            // The phone is taken from the code only when it is non-empty, so a
                            // code without one keeps what was typed. IMEI and ERP are always
                            // overwritten, and setting the ERP text fires the watcher that fills
                            // in the material name.
                            if (((LoggerQrCode) iQrCode).getPhone() != null && ((LoggerQrCode) iQrCode).getPhone().length() > 0) {
                                editTextPhoneNumber.setError(null);
                                editTextPhoneNumber.setText(((LoggerQrCode) iQrCode).getPhone());
                            }

                            editTextIMEI.setError(null);
                            editTextERP.setError(null);

                            editTextIMEI.setText(((LoggerQrCode) iQrCode).getImei());
                            editTextERP.setText(((LoggerQrCode) iQrCode).getErpReference());

                            // Any protocol other than R, in any case, is kept as I. replaceUnit
                            // stores it, so an abandoned replacement leaves the current unit's
                            // protocol as it was.
                            if (((LoggerQrCode) iQrCode).getProtocol().toUpperCase().equals("R")) {
                                mProtocol = "R";
                            } else {
                                mProtocol = "I";
                            }

                        } else if (iQrCode.GetType() == QrCodeTypeEnum.RtuQrCode) {
                            ((BaseActivity) getActivity()).showPopupWarningMessage(getActivity(), getString(R.string.error_title), getString(R.string.qr_code_wrong_logger));
                        } else if (iQrCode.GetType() == QrCodeTypeEnum.DisplayQrCode) {
                            ((BaseActivity) getActivity()).showPopupWarningMessage(getActivity(), getString(R.string.error_title), getString(R.string.qr_code_wrong_logger_display_found));
                        }
                    } else {
                        ((BaseActivity) getActivity()).showPopupWarningMessage(getActivity(), getString(R.string.error_title), getString(R.string.qr_code_invalid));
                    }

                }

                // Runs for any result on this request, cancelled scans included, so fields enabled
                // through manual edition become read-only again.
                handlerFields(false);

                break;
        }
    }
}
