/*
 * Adds a material to the current job, or edits or removes one already added, chosen by the
 * material ID argument. onCreateView loads the matching JobMaterialAdded, fills the ERP and IMEI
 * fields and keeps their starting text so hasModified can spot edits. In add mode the save button
 * runs validateFields then addNewMaterial. In edit mode the save button is hidden, and leaving
 * through back or the home item runs validateFields then editMaterial. Both paths reject a
 * reference and serial already present in the job's added or removed lists, and a QR scan can fill
 * both fields.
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

public class AddMaterialFragment  extends BaseJobFragment {
    private static final String TAG = AddMaterialFragment.class.getSimpleName();
    /**
     * Passed to startActivityForResult for the scanner and matched again in onActivityResult, so
     * results from other requests are ignored.
     */
    private static final int REQUEST_CODE = 123;

    /**
     * Read from the arguments; -1, or an ID with no matching row, leaves the screen in add mode.
     */
    public Long mMaterialID;
    /**
     * savedERP and savedIMEI hold the text the fields started with: empty in add mode, so any
     * typed text counts as a change, and the row's values in edit mode.
     */
    private String savedERP = "";
    private String savedIMEI = "";

    private EditText editTextIMEI;
    private EditText editTextERP;
    private BootstrapButton buttonScanQrCode;
    private ImageButton buttonGoErpMaterial;
    private BootstrapButton saveButton;

    /**
     * The row being edited. Null means add mode, which decides the title, the save button, the
     * remove menu item and what back does.
     */
    private JobMaterialAdded mJobMaterialAdded;

    /**
     * Set in onAttach from the host activity and cleared in onDetach.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * Pass -1 to open in add mode. The id must not be null, because putLong unboxes it to a
     * primitive long.
     */
    public static AddMaterialFragment newInstance(Long id) {
        AddMaterialFragment addEditMaterialFragment = new AddMaterialFragment();
        Bundle bundles = new Bundle();
        bundles.putLong(BundleKey.MATERIALID.toString(), id);
        addEditMaterialFragment.setArguments(bundles);
        return addEditMaterialFragment;
    }

    @Override
    public String getFragmentName() {
        return AddMaterialFragment.class.getSimpleName();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onCreateOptionsMenu is called and the remove item can be added in edit mode.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View v = inflater.inflate(R.layout.fragment_add_edit_material, container, false);
        editTextIMEI = (EditText)v.findViewById(R.id.editTextIMEI);
        editTextERP = (EditText)v.findViewById(R.id.editTextERP);

        buttonScanQrCode = (BootstrapButton) v.findViewById(R.id.buttonScanQrCode);
        buttonGoErpMaterial = (ImageButton) v.findViewById(R.id.imageButtonGerERPMaterial);
        saveButton = (BootstrapButton)v.findViewById(R.id.buttonSaveMaterial);
        // The edit title is used only when an ID other than -1 was given and its row was found;
        // every other case falls back to the add title.
        if( getArguments() != null )
        {
            mMaterialID = getArguments().getLong(BundleKey.MATERIALID.toString());
            if( mMaterialID != -1) {
                mJobMaterialAdded = JobMaterialAdded.findById(JobMaterialAdded.class, mMaterialID);
                if( mJobMaterialAdded != null ) {
                    ((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.edit_material_title));
                    // A null reference or serial becomes "" so it equals the empty text of the
                    // field, keeping hasModified false until the user types.
                    this.savedERP = mJobMaterialAdded.getMaterial().getReference() != null ? mJobMaterialAdded.getMaterial().getReference() : "";
                    this.savedIMEI = mJobMaterialAdded.getSerialNumber() != null ? mJobMaterialAdded.getSerialNumber() : "";
                    // Edit mode has no save button, because edits are saved when leaving through
                    // goBackHandler.
                    saveButton.setVisibility(View.GONE);
                }
                else {
                    ((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.add_material_title));
                }
            }
            else {
                ((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.add_material_title));
            }
        }
        else {
            ((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.add_material_title));
        }

        // Fills the fields with the same values stored in savedERP and savedIMEI, so the screen
        // opens unmodified.
        if( mJobMaterialAdded != null ) {
            editTextERP.setText( mJobMaterialAdded.getMaterial().getReference() != null ? mJobMaterialAdded.getMaterial().getReference() : "" );
            editTextIMEI.setText( mJobMaterialAdded.getSerialNumber() != null ? mJobMaterialAdded.getSerialNumber() : "");
        }

        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The remove item is added only when editing an existing row, so the remove case in
        // onOptionsItemSelected can only run in edit mode.
        if( mJobMaterialAdded != null )
            inflater.inflate(R.menu.menu_material_edit, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Always returns true, even for items first passed to super, so the event is treated as
        // handled here.
        switch (item.getItemId()) {
            case android.R.id.home: {
                goBackHandler();
            } break;
            case R.id.action_remove_material:
                // The keyboard is hidden before the dialog opens so it does not cover the dialog.
                hideKeyboard();
                MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
                builder.title(getResources().getString(R.string.material_remove_dialog_title));
                builder.content(getResources().getString(R.string.material_remove_dialog_message));
                builder.positiveText(getResources().getString(R.string.material_remove_dialog_positive));
                builder.negativeText(getResources().getString(R.string.material_remove_dialog_negative));
                builder.callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        // On confirmation the row is deleted and the screen closes through
                        // removeMaterial; the negative button only dismisses the dialog.
                        if( mJobMaterialAdded != null) {
                            removeMaterial(mJobMaterialAdded);
                        }
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                    }
                });

                // The dialog theme follows the activity: light when its selected theme equals
                // BaseActivity's light theme, dark otherwise.
                builder.theme(((JobsActivity)getActivity()).getThemeSelected() == BaseActivity.getThemeMammutLight() ? Theme.LIGHT : Theme.DARK);
                builder.show();
                break;
            default:
                super.onOptionsItemSelected(item);
                break;
        }

        return true;
    }

    /**
     * Not a Fragment callback; it acts only when called and shares goBackHandler with the home
     * item.
     */
    public void onBackPressed() {
        goBackHandler();
    }

    /**
     * Unchanged fields pop the back stack at once. In edit mode with changes, a non-empty ERP goes
     * through validateFields and then editMaterial, which pops only on success; an empty ERP shows
     * a popup and the screen stays. In add mode with changes, the unsaved-changes dialog decides.
     */
    private void goBackHandler() {
        hideKeyboard();

        if( hasModified() ) {
            if( mJobMaterialAdded != null ){
                if( editTextERP.getText() != null && !editTextERP.getText().toString().isEmpty()) {
                    if( validateFields() )
                        editMaterial();
                }
                else
                {
                    ((JobsActivity) getActivity()).showPopupWarningMessage(getActivity(), getResources().getString(R.string.error_title), getResources().getString(R.string.add_material_error_missing_erp));
                }
            }
            else {
                showUnsavedChangesDialog();
            }
        }
        else{
            getFragmentManager().popBackStack();
        }
    }

    /**
     * The positive button discards the typed values and pops the back stack without saving. The
     * negative button just closes the dialog and leaves the fields as they are.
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

        // Same light or dark rule as the remove dialog.
        builder.theme(((JobsActivity)getActivity()).getThemeSelected() == BaseActivity.getThemeMammutLight() ? Theme.LIGHT : Theme.DARK);
        builder.show();
    }

    /**
     * Example: opened with ERP "123456789" and IMEI "", typing any IMEI makes this true; typing
     * the original text back makes it false again.
     */
    private boolean hasModified() {
        return !editTextERP.getText().toString().equals(this.savedERP) || !editTextIMEI.getText().toString().equals(this.savedIMEI);
    }

    /**
     * Checks run in order and the first failure shows a popup and returns false. First, the ERP
     * must be exactly 9 characters. Then the reference must match a Material. If that material has
     * a UnitType, the IMEI must pass Utils.isValidImeiOfUnit; otherwise it must be non-empty only
     * when the material needs a serial. Example: ERP "12345678" fails the first check and the
     * error text is formatted with 8.
     */
    private boolean validateFields() {
        if( editTextERP.getText().toString() == null || editTextERP.getText().toString().length() != 9 )
        {
            editTextERP.setError(String.format(getString(R.string.error_invalid_erp), editTextERP.getText().toString().length()));
            ((BaseActivity) getActivity()).showPopupWarningMessage(getActivity(), getString(R.string.error_title), getString(R.string.material_details_errors_found));
            return false;
        }

        // A reference of the right length that matches no Material reaches the final else and
        // fails.
        Material newMaterial = Material.findByReference(editTextERP.getText().toString());
        if( newMaterial != null )
        {
            UnitType unitType = newMaterial.getUnitType();
            if( unitType != null )
            {
                // With a unit type, the IMEI check applies whether or not the material is marked
                // as needing a serial number.
                if( editTextIMEI.getText().toString() == null || !Utils.isValidImeiOfUnit(editTextIMEI.getText().toString())) {
                    editTextIMEI.setError(String.format(getString(R.string.material_error_invalid_imei_tooltip), editTextIMEI.getText().toString().length()));
                    ((BaseActivity) getActivity()).showPopupWarningMessage(getActivity(), getString(R.string.error_title), getString(R.string.material_details_errors_found));
                    return false;
                }
            }
            else {
                if( newMaterial.isNeedSerialNumber() && (editTextIMEI.getText() == null || editTextIMEI.getText().toString().isEmpty()) ) {
                    ((JobsActivity) getActivity()).showPopupWarningMessage(getActivity(), getResources().getString(R.string.warning_title), getResources().getString(R.string.edit_material_error_missing_imei));
                    return false;
                }
            }
        }
        else {
            ((JobsActivity) getActivity()).showPopupWarningMessage(getActivity(), getResources().getString(R.string.warning_title), getResources().getString(R.string.edit_material_error_invalid_erp));
            return false;
        }

        return true;
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the IMEI field's window token; both fields share one window, so this hides the
        // keyboard whichever field has focus.
        imm.hideSoftInputFromWindow(editTextIMEI.getWindowToken(), 0);
    }

    /**
     * Deletes the row and pops the back stack. Any exception keeps the screen open, prints the
     * stack trace and shows a try-again popup.
     */
    private void removeMaterial(JobMaterialAdded mat) {
        try {
            mat.delete();
            getFragmentManager().popBackStack();
        }
        catch (Exception ex) {
            ex.printStackTrace();
            ((JobsActivity) getActivity()).showPopupWarningMessage(getActivity(), getResources().getString(R.string.warning_title), getResources().getString(R.string.error_try_again_later));
        }
    }

    /**
     * Looks up the typed reference again, checks the added list and, only if that found nothing,
     * the removed list, with each check showing its own popup. It then puts the new material on
     * the edited row and requires a serial when the material needs one before saving and popping.
     * A duplicate leaves the row unsaved and the screen open.
     */
    private void editMaterial() {
        Material newMaterial = Material.findByReference(editTextERP.getText().toString());
        if( newMaterial != null ) {
            boolean isExists = alreadyExistsInJobMaterialAdded(false);
            if( !isExists ) {
                isExists = alreadyExistsInJobMaterialRemoved(false);
            }

            if( !isExists ) {
                mJobMaterialAdded.setMaterial(newMaterial);
                if (newMaterial.isNeedSerialNumber() && (editTextIMEI.getText() == null || editTextIMEI.getText().toString().isEmpty())) {
                    ((JobsActivity) getActivity()).showPopupWarningMessage(getActivity(), getResources().getString(R.string.error_title), getResources().getString(R.string.edit_material_error_missing_imei));
                } else {
                    // The typed IMEI is stored as is and may be empty when the material needs no
                    // serial.
                    mJobMaterialAdded.setSerialNumber(editTextIMEI.getText().toString() != null ? editTextIMEI.getText().toString() : "");
                    mJobMaterialAdded.save();
                    getFragmentManager().popBackStack();
                }
            }
        }
        else
        {
            ((JobsActivity) getActivity()).showPopupWarningMessage(getActivity(), getString(R.string.error_title), getResources().getString(R.string.edit_material_error_invalid_erp));
        }
    }

    /**
     * Checks run in order, each failure showing its own popup and keeping the screen open. The
     * reference must exist, belong to the client of the job's local through ClientMaterial.exists,
     * and be active. Then it must not duplicate an added or removed entry, and it needs a serial
     * if the material requires one. Only then is it added to the job through Job.addMaterial and
     * the screen closes.
     */
    private void addNewMaterial() {
        Material newMaterial = Material.findByReference(editTextERP.getText().toString());
        if (newMaterial != null ) {
            // The client comes from the local of the job held by JobsActivity.
            ClientMaterial clientMaterial = ClientMaterial.exists(((JobsActivity) getActivity()).getJob().getLocal().getClient(), newMaterial);
            if(  clientMaterial != null ) {
                if( newMaterial.isActive() ) {
                    boolean isExists = alreadyExistsInJobMaterialAdded(true);
                    if( !isExists ) {
                        isExists = alreadyExistsInJobMaterialRemoved(true);
                    }

                    if( !isExists ) {
                        if (newMaterial.isNeedSerialNumber() && (editTextIMEI.getText() == null || editTextIMEI.getText().toString().isEmpty())) {
                            ((JobsActivity) getActivity()).showPopupWarningMessage(getActivity(), getString(R.string.error_title), getResources().getString(R.string.edit_material_error_missing_imei));
                        } else {
                            ((JobsActivity) getActivity()).getJob().addMaterial(newMaterial, editTextIMEI.getText().toString() != null ? editTextIMEI.getText().toString() : "");

                            getFragmentManager().popBackStack();
                        }
                    }
                }
                else {
                    ((JobsActivity) getActivity()).showPopupWarningMessage(getActivity(), getString(R.string.error_title), getResources().getString(R.string.add_material_error_material_disabled));
                }
            }
            else {
                ((JobsActivity) getActivity()).showPopupWarningMessage(getActivity(), getString(R.string.error_title), getString(R.string.add_material_error_not_client_material));
            }
        }
        else {
            ((JobsActivity)getActivity()).showPopupWarningMessage(getActivity(),getString(R.string.error_title), getResources().getString(R.string.add_material_error_erp_not_found, editTextERP.getText().toString() ) );
        }
    }

    /**
     * An entry is a duplicate only if its reference equals the typed ERP, its material needs a
     * serial, the typed IMEI is non-empty and the entry's serial equals it. Materials without a
     * serial therefore never count as duplicates, so the same reference can be added many times.
     * When editing, the row with the edited row's id is skipped so its own serial is not flagged.
     * Example: an entry with reference "123456789" and serial "A1" makes the same typed pair
     * return true after a popup.
     */
    private boolean alreadyExistsInJobMaterialAdded( boolean isToCreate ) {
        boolean isExists = false;
        Job mjob = ((JobsActivity)getActivity()).getJob();
        List<JobMaterialAdded> listMaterialAddedCurrentJob = mjob.getMaterialAdded();
        for( JobMaterialAdded material : listMaterialAddedCurrentJob) {
            //esta list vai incluir o mJobMaterialAdded no caso de q estamos a editar um material
            if( !isToCreate ) {
                //é q estamos a editar um material
                if (!material.getId().equals(mJobMaterialAdded.getId()) && material.getMaterial().getReference() != null && material.getMaterial().getReference().equals(editTextERP.getText().toString()) && material.getMaterial().isNeedSerialNumber()) {
                    if (editTextIMEI.getText() != null && !editTextIMEI.getText().toString().isEmpty()) {
                        if( material.getSerialNumber() != null && material.getSerialNumber().equals(editTextIMEI.getText().toString()) ) {
                            ((JobsActivity) getActivity()).showPopupWarningMessage(getActivity(), getResources().getString(R.string.error_title), getResources().getString(R.string.edit_material_error_duplicated_material));
                            isExists = true;
                            break;
                        }
                    }
                }
            }
            else {
                //Quer dizer q quero só mesmo criar material novo
                if (material.getMaterial().getReference() != null && material.getMaterial().getReference().equals(editTextERP.getText().toString()) && material.getMaterial().isNeedSerialNumber()) {
                    if (editTextIMEI.getText() != null && !editTextIMEI.getText().toString().isEmpty()) {
                        if( material.getSerialNumber() != null && material.getSerialNumber().equals(editTextIMEI.getText().toString()) ) {
                            ((JobsActivity) getActivity()).showPopupWarningMessage(getActivity(), getResources().getString(R.string.error_title), getResources().getString(R.string.add_material_error_duplicated_material));
                            isExists = true;
                            break;
                        }
                    }
                }
            }
        }

        return isExists;
    }

    /**
     * Same matching rule as alreadyExistsInJobMaterialAdded, applied to the job's removed
     * materials. In create mode the popup uses the already-exists message for removed materials.
     */
    private boolean alreadyExistsInJobMaterialRemoved( boolean isToCreate ) {
        boolean isExists = false;
        Job mjob = ((JobsActivity)getActivity()).getJob();
        List<JobMaterialRemoved> listMaterialRemovedCurrentJob = mjob.getMaterialRemoved();
        for( JobMaterialRemoved job : listMaterialRemovedCurrentJob) {
            if( !isToCreate ) {
                //é q estamos a editar um material
                if (job.getMaterial().getReference() != null && job.getMaterial().getReference().equals(editTextERP.getText().toString()) && job.getMaterial().isNeedSerialNumber()) {
                    if (editTextIMEI.getText() != null && !editTextIMEI.getText().toString().isEmpty()) {
                        if( job.getSerialNumber() != null && job.getSerialNumber().equals(editTextIMEI.getText().toString()) ) {
                            ((JobsActivity) getActivity()).showPopupWarningMessage(getActivity(), getResources().getString(R.string.error_title), getResources().getString(R.string.edit_material_error_duplicated_material));
                            isExists = true;
                            break;
                        }
                    }
                }
            }
            else {
                //Quer dizer q quero só mesmo criar material novo
                if (job.getMaterial().getReference() != null && job.getMaterial().getReference().equals(editTextERP.getText().toString()) && job.getMaterial().isNeedSerialNumber()) {
                    if (editTextIMEI.getText() != null && !editTextIMEI.getText().toString().isEmpty()) {
                        if( job.getSerialNumber() != null && job.getSerialNumber().equals(editTextIMEI.getText().toString()) ) {
                            ((JobsActivity) getActivity()).showPopupWarningMessage(getActivity(), getResources().getString(R.string.error_title), getResources().getString(R.string.remove_material_error_already_exists));
                            isExists = true;
                            break;
                        }
                    }
                }
            }
        }

        return isExists;
    }

    /**
     * Listeners are set on every resume; each set call replaces the previous listener, so they do
     * not pile up.
     */
    @Override
    public void onResume() {
        super.onResume();

        buttonScanQrCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The scanner's result comes back to onActivityResult under REQUEST_CODE.
                Intent intent = new Intent(getActivity().getApplicationContext(), ScanQrCodeActivity.class);
                startActivityForResult(intent, REQUEST_CODE);
            }
        });

        // This button only shows a warning popup and changes no field.
        buttonGoErpMaterial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((JobsActivity)getActivity()).showPopupWarningMessage(getActivity(), getResources().getString(R.string.error_title), getResources().getString(R.string.wonky_message));
            }
        });

        // On losing focus, the ERP field shows a length error unless the text is exactly 9
        // characters, and the error is cleared at 9. This is only a hint; validateFields checks
        // the length again on save.
        editTextERP.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if( editTextERP.getText().toString().length() != 9 )
                        editTextERP.setError(String.format(getString(R.string.error_invalid_erp), editTextERP.getText().toString().length() ) );
                    else {
                        editTextERP.setError(null);
                    }
                }
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();

                // An empty ERP gets its own missing-ERP message rather than the length error from
                // validateFields.
                if( editTextERP.getText() != null && !editTextERP.getText().toString().isEmpty()) {
                    if (validateFields()) {
                        addNewMaterial();

                    }
                }
                else
                {
                    ((JobsActivity) getActivity()).showPopupWarningMessage(getActivity(), getResources().getString(R.string.error_title), getResources().getString(R.string.add_material_error_missing_erp));
                }
            }
        });
    }

    /**
     * Forwards the uri to the host only while it is attached, since mListener is null before
     * onAttach and after onDetach.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * The host must implement OnFragmentInteractionListener; otherwise attaching fails with a
     * ClassCastException that names the activity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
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
        // Cleared so no callback reaches an activity that is no longer attached.
        mListener = null;
    }

    /**
     * Handles only REQUEST_CODE with RESULT_OK. It reads the "QRCODE" extra and deserializes it
     * with QrCodeLogic. A logger code supplies the IMEI and ERP reference, while RTU and display
     * codes supply the ERP reference and a serial number that goes into the IMEI field. A code of
     * any other type leaves the fields unchanged, and a null result shows an invalid-code popup.
     * Filled values are not validated here and normally make hasModified true.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Check which request we're responding to
            case REQUEST_CODE:
                // Make sure the request was successful
                if (resultCode == Activity.RESULT_OK) {
                    String newText = data.getStringExtra("QRCODE");
                    QrCodeLogic qrCodeLogic = new QrCodeLogic();
                    IQrCode iQrCode = qrCodeLogic.DeSerialize(newText);
                    if (iQrCode != null) {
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
        }
    }
}
