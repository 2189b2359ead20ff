/*
 * Compound view that walks the user through three cascading spinners (brand, then model, then
 * estimation period) and shows the resulting earning estimate. A host fills the spinners through
 * setBrands, setModels and setEstimatedEarnings, and it reacts to each pick through
 * EstimatorCallback. Every list is shown with a prompt entry at position 0. Brand and model lists
 * also get a trailing entry with id -1 for cars without an estimate, and picking it shows a
 * message instead of calling the host. When showError is called, an ErrorView replaces the content
 * and offers a retry.
 */
package com.syvafen.android.view;

import android.content.Context;
import androidx.constraintlayout.widget.ConstraintLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.syvafen.android.R;
import com.syvafen.android.adapter.estimator.SpinnerArrayAdapter;
import com.syvafen.android.data.model.estimator.Brand;
import com.syvafen.android.data.model.estimator.EstimatedEarning;
import com.syvafen.android.data.model.estimator.Model;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("WeakerAccess")
public class EstimatorView extends ConstraintLayout implements AdapterView.OnItemSelectedListener, ErrorView.OnActionClickListener {
    @BindView(R.id.estimator_brand)
    protected EstimatorSpinner brandView;
    @BindView(R.id.estimator_model)
    protected EstimatorSpinner modelView;
    @BindView(R.id.estimator_year)
    protected EstimatorSpinner yearView;
    @BindView(R.id.estimator_info)
    protected TextView infoView;
    @BindView(R.id.estimator_estimation)
    protected TextView estimationView;
    @BindView(R.id.estimator_estimation_title)
    protected TextView estimationTitle;
    @BindView(R.id.estimator_price_layout)
    protected LinearLayout estimatorPriceLayout;
    @BindView(R.id.estimator_error_view)
    protected ErrorView errorView;

    /**
     * These are the same lists handed to the adapters, including the added prompt and fallback
     * entries, so adapter positions index them directly in onItemSelected.
     */
    private List<Brand> mBrands;
    private List<Model> mModels;
    private List<EstimatedEarning> mEstimatedEarnings;
    private Brand mSelectedBrand;
    private EstimatorCallback mEstimatorCallback;

    public EstimatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.view_estimator, this);
        // Binding has to come before the setup below, which uses the bound spinners.
        ButterKnife.bind(this, this);
        brandView.setEnabled(false);
        // The tag holds the spinner's view id, which lets the shared onItemSelected tell the three
        // spinners apart.
        brandView.setTag(R.id.estimator_brand);
        modelView.setEnabled(false);
        modelView.setTag(R.id.estimator_model);
        yearView.setEnabled(false);
        yearView.setTag(R.id.estimator_year);

        // Null fills each spinner with only its placeholder entries and leaves it disabled.
        setBrands(null);
        setModels(null);
        setEstimatedEarnings(null);

        int padding = context.getResources().getDimensionPixelOffset(R.dimen.spacing_xxlarge);
        setPadding(padding, padding, padding, padding);
    }

    public void setEstimatedEarning(String estimated) {
        estimationView.setText(estimated);
        estimationView.setOnEditorActionListener(null);
        setResultVisibility(VISIBLE);
    }

    public void setLoadingBrand(boolean isLoading) {
        brandView.setLoading(isLoading);
    }

    public void setLoadingModel(boolean isLoading) {
        modelView.setLoading(isLoading);
    }

    public void setLoadingYear(boolean isLoading) {
        yearView.setLoading(isLoading);
    }

    public void setBrands(List<Brand> brands) {
        // A null list becomes a fresh empty one and leaves mBrands as it was. A real list is
        // stored and then changed in place, so the caller's list gains the prompt and fallback
        // entries.
        if (brands == null) {
            brands = new ArrayList<>();
        } else {
            this.mBrands = brands;
            // A new brand list invalidates any models already shown.
            clearModel();
        }

        brands.add(0, new Brand(0, getContext().getString(R.string.estimator_select_brand)));
        // Fallback entry for cars without an estimation
        brands.add(brands.size(), new Brand(-1, getContext().getString(R.string.estimator_other_cars)));

        SpinnerArrayAdapter<Brand> adapter = new SpinnerArrayAdapter<>(getContext(), R.layout.adapter_estimator_spinner, brands);
        brandView.setAdapter(adapter);
        // Selecting without animation puts the prompt on screen; onItemSelected ignores position
        // 0, so this selection never reaches the callback.
        brandView.setSelection(0, false);

        // The spinner is enabled and listened to only once a real list has arrived.
        if (this.mBrands != null) {
            brandView.setEnabled(true);
            brandView.setOnItemSelectedListener(EstimatorView.this);
        }
        setContentVisibility(VISIBLE);
    }

    public void setModels(List<Model> models) {
        if (models == null) {
            models = new ArrayList<>();
        } else {
            this.mModels = models;
            // New models invalidate any loaded estimation periods.
            clearEstimatedEarning();
        }

        models.add(0, new Model(0, getContext().getString(R.string.estimator_select_model)));
        // Fallback entry for cars without an estimation
        models.add(models.size(), new Model(-1, getContext().getString(R.string.estimator_other_cars)));

        SpinnerArrayAdapter<Model> adapter = new SpinnerArrayAdapter<>(getContext(), R.layout.adapter_estimator_spinner, models);
        modelView.setAdapter(adapter);
        modelView.setSelection(0, false);

        if (this.mModels != null) {
            modelView.setEnabled(true);
            modelView.setOnItemSelectedListener(EstimatorView.this);
        }
        setContentVisibility(VISIBLE);
    }

    /**
     * mModels is cleared first, so setModels(null) skips the enable step and a later model pick is
     * treated as having no estimate.
     */
    public void clearModel() {
        mModels = null;
        setModels(null);
        setResultVisibility(INVISIBLE);
    }

    public void setEstimatedEarnings(List<EstimatedEarning> earnings) {
        this.mEstimatedEarnings = earnings;
        setResultVisibility(INVISIBLE);
        if (earnings == null) {
            earnings = new ArrayList<>();
        } else {
            this.mEstimatedEarnings = earnings;
        }
        // Periods get only the prompt entry, without an id -1 fallback.
        earnings.add(0, EstimatedEarning.create(0, getContext().getString(R.string.estimator_select_estimation_period), null));

        SpinnerArrayAdapter<EstimatedEarning> adapter = new SpinnerArrayAdapter<>(getContext(), R.layout.adapter_estimator_spinner, earnings);
        yearView.setAdapter(adapter);

        yearView.setSelection(0, false);

        if (this.mEstimatedEarnings != null) {
            yearView.setEnabled(true);
            yearView.setOnItemSelectedListener(EstimatorView.this);
        }
    }

    /**
     * Works like clearModel, one level further down the cascade.
     */
    public void clearEstimatedEarning() {
        mEstimatedEarnings = null;
        setEstimatedEarnings(null);
        setResultVisibility(INVISIBLE);
    }

    private void setResultVisibility(int visibility) {
        estimatorPriceLayout.setVisibility(visibility);
        estimationTitle.setVisibility(visibility);
        // A visible result replaces the call-to-action text with the currency label, which is then
        // kept hidden.
        if (visibility == VISIBLE) {
            infoView.setText(R.string.estimator_euros);
            infoView.setVisibility(INVISIBLE);
        } else {
            infoView.setText(R.string.estimator_calculate_your_earnings);
            infoView.setVisibility(VISIBLE);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        int parentId = (Integer) parent.getTag();
        // Nothing happens without a host callback or when the prompt entry is picked.
        if (mEstimatorCallback == null || position == 0)
            return;

        switch (parentId) {
            case R.id.estimator_brand:
                Brand brandByPosition = mBrands.get(position);
                // Picking the same brand again keeps the loaded models; a different brand clears
                // them first.
                if (!brandByPosition.equals(mSelectedBrand)) {
                    mSelectedBrand = brandByPosition;
                    clearModel();
                }
                // Id -1 is the trailing "other cars" entry appended in setBrands.
                if (mSelectedBrand.getId() == -1) {
                    showNoEstimation();
                } else {
                    mEstimatorCallback.onBrandSelected(mSelectedBrand);
                }
                break;
            case R.id.estimator_model:
                // A model picked after clearModel has no backing list and is treated as having no
                // estimate.
                Model model = mModels != null ? mModels.get(position) : null;
                if (model == null || model.getId() == -1) {
                    showNoEstimation();
                } else {
                    mEstimatorCallback.onModelSelected(model);
                }
                break;
            case R.id.estimator_year:
                // Period positions match mEstimatedEarnings, which holds the prompt at index 0.
                mEstimatorCallback.onYearsSelected(mEstimatedEarnings.get(position));
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Unlike setResultVisibility, this keeps the info text on the write-for-estimation message.
     */
    private void showNoEstimation() {
        infoView.setText(R.string.estimator_write_for_estimation);
        estimatorPriceLayout.setVisibility(INVISIBLE);
        estimationTitle.setVisibility(INVISIBLE);
        infoView.setVisibility(VISIBLE);
    }

    public Brand getSelectedBrand() {
        return mSelectedBrand;
    }

    @OnClick(R.id.estimator_price_layout)
    protected void onClickEstimatorPrice() {
        // A tap on the price area is forwarded to the host.
        mEstimatorCallback.onInformationClick();
    }

    public void setEstimatorCallback(EstimatorCallback estimatorCallback) {
        this.mEstimatorCallback = estimatorCallback;
    }

    /**
     * The content is hidden and the retry tap goes to onRetryClick. setBrands and setModels bring
     * the content back, because both call setContentVisibility(VISIBLE).
     */
    public void showError(Throwable throwable) {
        errorView.setError(throwable);
        setContentVisibility(INVISIBLE);
        errorView.setOnActionClickListener(this);
        infoView.setVisibility(INVISIBLE);
    }

    @Override
    public void onActionClick() {
        mEstimatorCallback.onRetryClick();
    }

    private void setContentVisibility(int visibility) {
        brandView.setVisibility(visibility);
        modelView.setVisibility(visibility);
        yearView.setVisibility(visibility);
        infoView.setVisibility(visibility);
        estimationView.setVisibility(visibility);
        estimationTitle.setVisibility(visibility);
        estimatorPriceLayout.setVisibility(visibility);
        // The error view does the opposite of the content: it is GONE while the content is shown.
        errorView.setVisibility(visibility == VISIBLE ? GONE : VISIBLE);
        // Showing content never shows a result by itself; that takes setEstimatedEarning.
        setResultVisibility(INVISIBLE);
    }

    public interface EstimatorCallback {
        void onBrandSelected(Brand brand);

        void onModelSelected(Model model);

        void onYearsSelected(EstimatedEarning years);

        void onInformationClick();

        void onRetryClick();
    }
}
