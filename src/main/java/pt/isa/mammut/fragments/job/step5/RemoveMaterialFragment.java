/*
 * Lets the user record a material taken out during a job: either a new removed-material entry, or
 * an edit of an existing JobMaterialRemoved found by the id passed in the arguments. The ERP
 * reference and serial/IMEI fields can be typed, or filled by scanning a QR code through
 * ScanQrCodeActivity. The fields are compared with savedERP and savedIMEI to detect changes. New
 * entries are saved with the save button, existing ones on back or Up navigation, and an existing
 * one can be deleted from the menu. Before anything is stored, validateFields checks the input,
 * and the two alreadyExists methods reject a reference and serial pair that the host
 * JobsActivity's job already holds.
 */
package pt.isa.mammut.fragments.job.step5;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.beardedhen.androidbootstrap.BootstrapButton;

import java.util.List;

import pt.isa.mammut.R;
import pt.isa.mammut.activities.BaseActivity;
import pt.isa.mammut.activities.JobsActivity;
import pt.isa.mammut.activities.ScanQrCodeActivity;
import pt.isa.mammut.fragments.job.BaseJobFragment;
import pt.isa.mammut.localstorage.enums.BundleKey;
import pt.isa.mammut.localstorage.models.ClientMaterial;
import pt.isa.mammut.localstorage.models.Job;
import pt.isa.mammut.localstorage.models.JobMaterialAdded;
import pt.isa.mammut.localstorage.models.JobMaterialRemoved;
import pt.isa.mammut.localstorage.models.Material;
import pt.isa.mammut.localstorage.models.UnitType;
import pt.isa.mammut.utils.Utils;
import pt.isa.mammut.utils.qrcode.DisplayQrCode;
import pt.isa.mammut.utils.qrcode.IQrCode;
import pt.isa.mammut.utils.qrcode.LoggerQrCode;
import pt.isa.mammut.utils.qrcode.QrCodeLogic;
import pt.isa.mammut.utils.qrcode.QrCodeTypeEnum;
import pt.isa.mammut.utils.qrcode.RtuQrCode;

public class RemoveMaterialFragment extends BaseJobFragment {


    private static final String TAG = "RemoveMaterialFragment";
    /**
     * Tags the ScanQrCodeActivity request started from the scan button, so onActivityResult can
     * pick out its result; any other request code falls through to the default case.
     */
    private static final int REQUEST_CODE = 123;

    private ImageButton buttonGoErpMaterial;
    private EditText editTextIMEI;
    private EditText editTextERP;
    private BootstrapButton buttonScanQrCode;
    /**
     * The entry being edited. It stays null when adding, and that null is what later methods use
     * to tell the add path from the edit path: menu inflation, back handling and the duplicate
     * checks.
     */
    private JobMaterialRemoved mJobMaterialRemoved;
    private BootstrapButton saveButton;

    /**
     * Baseline values for hasModified. They are empty strings when adding, so any typed text
     * counts as a change; when editing they hold the loaded entry's reference and serial number.
     */
    private String savedERP = "";
    private String savedIMEI = "";

    /**
     * Id read from the arguments in onCreateView. Both -1 and an id with no stored
     * JobMaterialRemoved fall back to add mode.
     */
    public Long mMaterialID;

    private OnFragmentInteractionListener mListener;


    /**
     * Packs the id under BundleKey.MATERIALID so onCreateView can look it up; passing -1 opens the
     * screen in add mode. putLong takes a primitive long, so a null id is unboxed and throws here.
     */
    public static RemoveMaterialFragment newInstance(Long materialID) {
        RemoveMaterialFragment addEditMaterialFragment = new RemoveMaterialFragment();
        Bundle bundles = new Bundle();
        bundles.putLong(BundleKey.MATERIALID.toString(), materialID);
        addEditMaterialFragment.setArguments(bundles);
        return addEditMaterialFragment;
    }

    @Override
    public String getFragmentName() {
        return TAG;
    }


    public RemoveMaterialFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onCreateOptionsMenu and onOptionsItemSelected are called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Reuses the add/edit material layout. The view references taken below are the ones the
        // listeners in onResume act on.
        View v = inflater.inflate(R.layout.fragment_add_edit_material, container, false);

        this.buttonScanQrCode = (BootstrapButton) v.findViewById(R.id.buttonScanQrCode);
        this.editTextIMEI = (EditText) v.findViewById(R.id.editTextIMEI);
        this.editTextERP = (EditText) v.findViewById(R.id.editTextERP);
        this.buttonGoErpMaterial = (ImageButton) v.findViewById(R.id.imageButtonGerERPMaterial);
        this.saveButton = (BootstrapButton) v.findViewById(R.id.buttonSaveMaterial);


        // Decides the mode and title. Edit mode needs arguments, an id other than -1 and a stored
        // entry with that id; every other case shows the add title and keeps the save button
        // visible.
        if (getArguments() != null) {
            this.mMaterialID = getArguments().getLong(BundleKey.MATERIALID.toString());

            if (mMaterialID != -1) {
                this.mJobMaterialRemoved = JobMaterialRemoved.findById(JobMaterialRemoved.class, mMaterialID);

                if (mJobMaterialRemoved != null) {
                    ((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.edit_material_title));

                    // Records the loaded values before the fields are filled, so hasModified
                    // starts out false. A null reference or serial number is stored as an empty
                    // string, matching what an empty EditText returns.
                    this.savedERP = mJobMaterialRemoved.getMaterial().getReference() != null ? mJobMaterialRemoved.getMaterial().getReference() : "";
                    this.savedIMEI = mJobMaterialRemoved.getSerialNumber() != null ? mJobMaterialRemoved.getSerialNumber() : "";

                    // Changes to an existing entry are saved on back navigation
                    saveButton.setVisibility(View.GONE);
                } else {
                    ((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.add_material_title));
                }
            } else {
                ((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.add_material_title));
            }
        } else {
            ((ActionBarActivity) (getActivity())).getSupportActionBar().setTitle(getString(R.string.add_material_title));
        }

        // Runs after the mode decision; in add mode the fields keep whatever the layout holds.
        if (this.mJobMaterialRemoved != null) {
            this.editTextERP.setText(mJobMaterialRemoved.getMaterial().getReference() != null ? mJobMaterialRemoved.getMaterial().getReference() : "");
            this.editTextIMEI.setText(mJobMaterialRemoved.getSerialNumber() != null ? mJobMaterialRemoved.getSerialNumber() : "");
        }

        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The delete menu is offered only in edit mode, because there is no stored entry to delete
        // when adding.
        if (this.mJobMaterialRemoved != null) {
            inflater.inflate(R.menu.menu_material_edit, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Always returns true, so the event counts as consumed even for items handed to the
        // superclass.
        switch (item.getItemId()) {

            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                goBackHandler();
                break;
            case R.id.action_remove_material:
                // Hides the keyboard before the confirmation dialog opens.
                hideKeyboard();

                MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
                builder.title(getResources().getString(R.string.material_remove_dialog_title));
                builder.content(getResources().getString(R.string.material_remove_dialog_message));
                builder.positiveText(getResources().getString(R.string.material_remove_dialog_positive));
                builder.negativeText(getResources().getString(R.string.material_remove_dialog_negative));
                builder.callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        // Deletion goes ahead only if an entry is loaded when the user confirms.
                        if (mJobMaterialRemoved != null) {
                            removeMaterial(mJobMaterialRemoved);
                        }
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                    }
                });
                // The dialog theme follows the activity's selected theme: light when it equals the
                // light Mammut theme, dark otherwise. The cast requires the host to be a
                // JobsActivity.
                builder.theme(((JobsActivity) getActivity()).getThemeSelected() == BaseActivity.getThemeMammutLight() ? Theme.LIGHT : Theme.DARK);
                builder.show();
                break;
            default:
                super.onOptionsItemSelected(item);
                break;
        }

        return true;
    }

    @Override
    public void onBackPressed() {
        // Hardware back uses the same path as the Up button, so unsaved input is handled the same
        // way.
        goBackHandler();
    }

    /**
     * With no changes, the fragment simply pops. With changes in edit mode, the edit is saved on
     * leaving, provided the ERP field is not empty and validateFields passes. editMaterial pops
     * only on success, so a failed check keeps the user on the screen. With changes in add mode
     * nothing is saved; the user is asked whether to discard them.
     */
    private void goBackHandler() {
        hideKeyboard();

        if (hasModified()) {
            if (mJobMaterialRemoved != null) {
                if (editTextERP.getText() == null || editTextERP.getText().toString().isEmpty()) {
                    ((JobsActivity) getActivity()).showPopupWarningMessage(getActivity(), getResources().getString(R.string.warning_title), getResources().getString(R.string.add_material_error_missing_erp));
                } else {
                    if (validateFields()) {
                        editMaterial();
                    }
                }
            } else {
                showUnsavedChangesDialog();
            }
        } else {
            getFragmentManager().popBackStack();
        }
    }

    /**
     * The positive choice pops the back stack and drops the typed values. The negative choice only
     * closes the dialog and stays on the screen.
     */
    protected void showUnsavedChangesDialog() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        builder.title(getResources().getString(R.string.add_material_alert_dialog_not_saved_title));
        builder.content(getResources().getString(R.string.add_material_alert_dialog_not_saved_message));
        builder.positiveText(getResources().getString(R.string.add_material_alert_dialog_not_saved_yes));
        builder.negativeText(getResources().getString(R.string.add_material_alert_dialog_not_saved_no));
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
        builder.theme(((JobsActivity) getActivity()).getThemeSelected() == BaseActivity.getThemeMammutLight() ? Theme.LIGHT : Theme.DARK);
        builder.show();
    }

    /**
     * Compares plain text against the baseline. For example, if an entry was loaded with serial
     * "A1" and the user deletes it and retypes "A1", no change is reported, and leaving pops
     * without saving.
     */
    private boolean hasModified() {
        return !editTextERP.getText().toString().equals(this.savedERP) || !editTextIMEI.getText().toString().equals(this.savedIMEI);
    }

    /**
     * Checks the input's shape against stored data. The reference must be exactly 9 characters, or
     * the ERP field error shows its current length; a 7-character reference reports 7. If the
     * reference matches a stored Material that has a unit type, the serial must pass
     * Utils.isValidImeiOfUnit. A material without a unit type needs only a non-empty serial, and
     * only when isNeedSerialNumber is set. A 9-character reference that matches no stored Material
     * passes, leaving addNewMaterial or editMaterial to handle it.
     */
    private boolean validateFields() {
        boolean isValid = true;
        if (editTextERP.getText().toString() != null && editTextERP.getText().toString().length() == 9) {
            Material newMaterial = Material.findByReference(editTextERP.getText().toString());
            if (newMaterial != null) {

                UnitType unitType = newMaterial.getUnitType();
                if (unitType != null) {
                    // The tooltip receives the serial's length, so an 11-character entry reports
                    // 11.
                    if (editTextIMEI.getText().toString() == null || !Utils.isValidImeiOfUnit(editTextIMEI.getText().toString())) {
                        editTextIMEI.setError(String.format(getString(R.string.material_error_invalid_imei_tooltip), editTextIMEI.getText().toString().length()));
                        ((BaseActivity) getActivity()).showPopupWarningMessage(getActivity(), getString(R.string.error_title), getString(R.string.material_details_errors_found));
                        isValid = false;
                    }
                } else {
                    if (newMaterial.isNeedSerialNumber()) {
                        if (editTextIMEI.getText() == null || editTextIMEI.getText().toString().isEmpty()) {
                            ((JobsActivity) getActivity()).showPopupWarningMessage(getActivity(), getResources().getString(R.string.warning_title), getResources().getString(R.string.edit_material_error_missing_imei));
                            isValid = false;
                        }
                    }
                }
            }
        } else {
            editTextERP.setError(String.format(getString(R.string.error_invalid_erp), editTextERP.getText().toString().length()));
            ((BaseActivity) getActivity()).showPopupWarningMessage(getActivity(), getString(R.string.error_title), getString(R.string.material_details_errors_found));
            isValid = false;
        }
        return isValid;
    }

    /**
     * The IMEI field's window token identifies this fragment's window, so the keyboard is hidden
     * whichever field had focus.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editTextIMEI.getWindowToken(), 0);
    }

    /**
     * The back stack is popped only after the delete succeeds. Any exception is printed and a
     * try-later warning is shown, leaving the screen open.
     */
    private void removeMaterial(JobMaterialRemoved mat) {
        try {
            mat.delete();
            getFragmentManager().popBackStack();
        } catch (Exception ex) {
            ex.printStackTrace();
            ((JobsActivity) getActivity()).showPopupWarningMessage(getActivity(), getResources().getString(R.string.warning_title), getResources().getString(R.string.error_try_again_later));
        }
    }

    /**
     * Runs only in edit mode after validation. The reference must match a stored Material, and the
     * new reference and serial pair must not match another entry in the job's added or removed
     * lists. The removed list is checked only when the added list had no duplicate, so at most one
     * warning appears. After that, the entry gets the new material and serial, is saved, and the
     * screen pops.
     */
    private void editMaterial() {
        Material newMaterial = Material.findByReference(editTextERP.getText().toString());
        if (newMaterial != null) {
            boolean isExists = alreadyExistsInJobMaterialAdded(false);
            if (!isExists) {
                isExists = alreadyExistsInJobMaterialRemoved(false);
            }

            if (!isExists) {
                this.mJobMaterialRemoved.setMaterial(newMaterial);

                // A material that needs a serial is saved only with a non-empty serial; otherwise
                // the warning is shown and save is not called.
                if (newMaterial.isNeedSerialNumber()) {
                    if (editTextIMEI.getText() == null || editTextIMEI.getText().toString().isEmpty()) {
                        ((JobsActivity) getActivity()).showPopupWarningMessage(getActivity(), getResources().getString(R.string.warning_title), getResources().getString(R.string.edit_material_error_missing_imei));
                    } else {
                        this.mJobMaterialRemoved.setSerialNumber(editTextIMEI.getText().toString() != null ? editTextIMEI.getText().toString() : "");
                        this.mJobMaterialRemoved.save();
                        getFragmentManager().popBackStack();
                    }
                } else {
                    // When no serial is required, the field is stored as typed, which may be
                    // empty.
                    this.mJobMaterialRemoved.setSerialNumber(editTextIMEI.getText().toString() != null ? editTextIMEI.getText().toString() : "");
                    this.mJobMaterialRemoved.save();
                    getFragmentManager().popBackStack();
                }
            }
        } else {
            ((JobsActivity) getActivity()).showPopupWarningMessage(getActivity(), getResources().getString(R.string.warning_title), getResources().getString(R.string.edit_material_error_invalid_erp));
        }
    }

    /**
     * Add-mode save, called after validateFields passes. A known reference goes through the same
     * duplicate checks as editing, but with isToCreate true, and is then recorded through the
     * job's removeMaterial with the typed serial. An unknown reference instead offers to create
     * the material.
     */
    private void addNewMaterial() {

        Material newMaterial = Material.findByReference(editTextERP.getText().toString());
        if (newMaterial != null) {
            boolean isExists = alreadyExistsInJobMaterialAdded(true);


            if (!isExists) {
                isExists = alreadyExistsInJobMaterialRemoved(true);
            }


            if (!isExists) {
                if (newMaterial.isNeedSerialNumber()) {
                    if (editTextIMEI.getText() == null || editTextIMEI.getText().toString().isEmpty()) {
                        ((JobsActivity) getActivity()).showPopupWarningMessage(getActivity(), getResources().getString(R.string.warning_title), getResources().getString(R.string.edit_material_error_missing_imei));
                    } else {

                        ((JobsActivity) getActivity()).getJob().removeMaterial(newMaterial, editTextIMEI.getText().toString() != null ? editTextIMEI.getText().toString() : "");
                        getFragmentManager().popBackStack();
                    }
                } else {
                    ((JobsActivity) getActivity()).getJob().removeMaterial(newMaterial, editTextIMEI.getText().toString() != null ? editTextIMEI.getText().toString() : "");
                    getFragmentManager().popBackStack();
                }
            }
        } else {
            // Unknown reference: the dialog names the typed reference and, if the user confirms,
            // builds a new Material on the spot.
            MaterialDialog.Builder dialog = new MaterialDialog.Builder(getActivity());
            dialog.title(getResources().getString(R.string.warning_title));
            dialog.content(getResources().getString(R.string.remove_material_error_erp_not_found, editTextERP.getText().toString()));
            dialog.positiveText(getResources().getString(R.string.remove_material_error_erp_not_found_positive));
            dialog.negativeText(getResources().getString(R.string.remove_material_error_erp_not_found_negative));
            dialog.callback(new MaterialDialog.ButtonCallback() {
                @Override
                public void onPositive(MaterialDialog dialog) {
                    // The new Material's serial requirement is taken from the form. A non-empty
                    // serial field marks it as needing a serial and that serial is used; an empty
                    // field leaves the flag false and passes an empty serial. For example, any
                    // reference with serial "X9" gives needSerialNumber true and serial "X9".
                    Material newMaterial = new Material();
                    String serialNumber = "";
                    newMaterial.setReference(editTextERP.getText().toString());

                    if (editTextIMEI.getText() != null && !editTextIMEI.getText().toString().isEmpty()) {
                        newMaterial.setNeedSerialNumber(true);
                        serialNumber = editTextIMEI.getText().toString();
                    } else {
                        newMaterial.setNeedSerialNumber(false);
                    }

                    ((JobsActivity) getActivity()).getJob().removeMaterial(newMaterial, serialNumber);
                    // Also creates and saves a ClientMaterial pairing the new material with the
                    // client of the job's local.
                    ClientMaterial clientMaterial = new ClientMaterial(newMaterial, ((JobsActivity) getActivity()).getJob().getLocal().getClient());
                    clientMaterial.save();

                    getFragmentManager().popBackStack();
                }

                @Override
                public void onNegative(MaterialDialog dialog) {
                    super.onNegative(dialog);
                }
            });

            dialog.theme(((JobsActivity) getActivity()).getThemeSelected() == BaseActivity.getThemeMammutLight() ? Theme.LIGHT : Theme.DARK);
            dialog.show();
        }
    }

    /**
     * Scans the job's added materials for an entry with the same reference. If that entry's
     * material needs a serial, the serial must also match and be non-empty. The first match shows
     * a warning and ends the loop. Entries whose material needs no serial never count as
     * duplicates, so a serial-less reference can appear many times.
     */
    private boolean alreadyExistsInJobMaterialAdded(boolean isToCreate) {

        boolean isExists = false;

        Job mJob = ((JobsActivity) getActivity()).getJob();
        List<JobMaterialAdded> listMaterialAddedCurrentJob = mJob.getMaterialAdded();

        for (JobMaterialAdded job : listMaterialAddedCurrentJob) {
            if (!isToCreate) {
                // EDIT MATERIAL BRANCH
                if (job.getMaterial().getReference() != null && job.getMaterial().getReference().equals(editTextERP.getText().toString())) {
                    // For example, a typed reference R with serial "123" matches an entry holding
                    // R and "123". An entry with R and "124" does not match, and no entry matches
                    // while the serial field is empty.
                    if (job.getMaterial().isNeedSerialNumber()) {
                        if (editTextIMEI.getText() != null && !editTextIMEI.getText().toString().isEmpty() && job.getSerialNumber() != null && job.getSerialNumber().equals(editTextIMEI.getText().toString())) {
                            isExists = true;
                            ((JobsActivity) getActivity()).showPopupWarningMessage(getActivity(), getResources().getString(R.string.warning_title), getResources().getString(R.string.edit_material_error_duplicated_material));
                            break;
                        }
                    }
                }
            } else {
                // ADD NEW MATERIAL BRANCH
                if (job.getMaterial().getReference() != null && job.getMaterial().getReference().equals(editTextERP.getText().toString())) {
                    if (job.getMaterial().isNeedSerialNumber()) {
                        if (editTextIMEI.getText() != null && !editTextIMEI.getText().toString().isEmpty() && job.getSerialNumber() != null && job.getSerialNumber().equals(editTextIMEI.getText().toString())) {
                            isExists = true;
                            ((JobsActivity) getActivity()).showPopupWarningMessage(getActivity(), getResources().getString(R.string.warning_title), getResources().getString(R.string.add_material_error_duplicated_material));
                            break;
                        }
                    }
                }
            }
        }
        return isExists;
    }

    /**
     * Applies the same matching rules as the added-list check, but over the job's removed
     * materials. It uses the error title and, when creating, a message saying the removal already
     * exists.
     */
    private boolean alreadyExistsInJobMaterialRemoved(boolean isToCreate) {
        boolean isExists = false;
        Job mJob = ((JobsActivity) getActivity()).getJob();
        List<JobMaterialRemoved> listMaterialRemovedCurrentJob = mJob.getMaterialRemoved();

        for (JobMaterialRemoved job : listMaterialRemovedCurrentJob) {
            if (!isToCreate) {
                // EDIT MATERIAL BRANCH
                if (!job.getId().equals(mJobMaterialRemoved.getId())
                        && job.getMaterial().getReference() != null && job.getMaterial().getReference().equals(editTextERP.getText().toString())) {
                    if (job.getMaterial().isNeedSerialNumber()) {
                        if (editTextIMEI.getText() != null && !editTextIMEI.getText().toString().isEmpty() && job.getSerialNumber() != null && job.getSerialNumber().equals(editTextIMEI.getText().toString())) {
                            isExists = true;
                            ((JobsActivity) getActivity()).showPopupWarningMessage(getActivity(), getResources().getString(R.string.error_title), getResources().getString(R.string.edit_material_error_duplicated_material));
                            break;
                        }
                    }
                }
            } else {
                // ADD NEW MATERIAL BRANCH
                if (job.getMaterial().getReference() != null && job.getMaterial().getReference().equals(editTextERP.getText().toString())) {
                    if (job.getMaterial().isNeedSerialNumber()) {
                        if (editTextIMEI.getText() != null && !editTextIMEI.getText().toString().isEmpty() && job.getSerialNumber() != null && job.getSerialNumber().equals(editTextIMEI.getText().toString())) {
                            isExists = true;
                            ((JobsActivity) getActivity()).showPopupWarningMessage(getActivity(), getResources().getString(R.string.error_title), getResources().getString(R.string.remove_material_error_already_exists));
                            break;
                        }
                    }
                }
            }
        }
        return isExists;
    }

    /**
     * Listeners are attached here rather than in onCreateView, so they are set again on every
     * resume; each call replaces the previous listener.
     */
    @Override
    public void onResume() {
        super.onResume();
        buttonScanQrCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Started from the fragment, so the result comes back to this fragment's
                // onActivityResult under REQUEST_CODE.
                Intent intent = new Intent(getActivity().getApplicationContext(), ScanQrCodeActivity.class);
                startActivityForResult(intent, REQUEST_CODE);
            }
        });

        buttonGoErpMaterial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((JobsActivity) getActivity()).showPopupWarningMessage(getActivity(), getResources().getString(R.string.warning_title), getResources().getString(R.string.wonky_message));
            }
        });

        editTextERP.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Checks run only when the ERP field loses focus, and the error shows the field's
                // length. The error is cleared once the field holds exactly 9 characters. This is
                // only a hint; saving still goes through validateFields.
                if (!hasFocus) {
                    if (editTextERP.getText().toString().length() != 9) {
                        editTextERP.setError(String.format(getString(R.string.error_invalid_erp), editTextERP.getText().toString().length()));
                    } else {
                        editTextERP.setError(null);
                    }
                }
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();

                // An empty reference is rejected here, before validateFields, which would
                // otherwise report a length error of 0 instead of the missing-ERP message.
                if (editTextERP.getText() != null && !editTextERP.getText().toString().isEmpty()) {
                    if (validateFields()) addNewMaterial();
                } else {
                    ((JobsActivity) getActivity()).showPopupWarningMessage(getActivity(),
                            getResources().getString(R.string.error_title),
                            getResources().getString(R.string.add_material_error_missing_erp));
                }
            }
        });
    }

    public void onButtonPressed(Uri uri) {
        // Forwards to the host listener; does nothing after onDetach has cleared it.
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host must implement the listener; otherwise attaching fails with a
            // ClassCastException that names the activity.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment no longer refers to the detached activity.
        mListener = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE:
                // A cancelled scan leaves the fields unchanged.
                if (resultCode == Activity.RESULT_OK) {
                    // The scanner returns the raw text under the QRCODE extra. QrCodeLogic turns
                    // it into a typed code, or null when the text cannot be parsed, which shows
                    // the invalid-code popup.
                    String newText = data.getStringExtra("QRCODE");

                    IQrCode iQrCode = (new QrCodeLogic()).DeSerialize(newText);

                    if (iQrCode != null) {
                        // Each supported code type fills both fields: logger codes supply the
                        // IMEI, the others their serial number. An unrecognised type changes
                        // nothing and shows no message. Filled values count as edits for
                        // hasModified unless they equal the baseline.
                        if (iQrCode.GetType() == QrCodeTypeEnum.LoggerQrCode) {
                            editTextIMEI.setText(((LoggerQrCode) iQrCode).getImei());
                            editTextERP.setText(((LoggerQrCode) iQrCode).getErpReference());
                        } else if (iQrCode.GetType() == QrCodeTypeEnum.RtuQrCode) {
                            editTextERP.setText(((RtuQrCode) iQrCode).getErpReference());
                            editTextIMEI.setText(((RtuQrCode) iQrCode).getSerialNumber());
                        } else if (iQrCode.GetType() == QrCodeTypeEnum.DisplayQrCode) {
                            editTextERP.setText(((DisplayQrCode) iQrCode).getErpReference());
                            editTextIMEI.setText(((DisplayQrCode) iQrCode).getSerialNumber());
                        }
                    } else {
                        ((BaseActivity) getActivity()).showPopupWarningMessage(getActivity(), getString(R.string.error_title), getString(R.string.qr_code_invalid));
                    }
                }
                break;
            default:
                break;
        }
    }
}
