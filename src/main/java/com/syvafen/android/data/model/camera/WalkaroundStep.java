package com.syvafen.android.data.model.camera;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * One photo of a walkaround: the file it is saved to and the point of view it is taken from. Step
 * i of a walkaround is taken from Cardinal.POINTS[i].
 */
public class WalkaroundStep implements Parcelable {

    /** Gives the file of the photo of step i. */
    public interface StepFileFactory {
        File createFile(int step);
    }

    private final File destinationFile;
    @Cardinal
    private final int cardinalPoint;

    public WalkaroundStep(File destinationFile, @Cardinal int cardinalPoint) {
        this.destinationFile = destinationFile;
        this.cardinalPoint = cardinalPoint;
    }

    protected WalkaroundStep(Parcel in) {
        destinationFile = (File) in.readSerializable();
        cardinalPoint = in.readInt();
    }

    public File getDestinationFile() {
        return destinationFile;
    }

    @Cardinal
    public int getCardinalPoint() {
        return cardinalPoint;
    }

    /** One file per point of view; with skipExisting, only those not taken yet. */
    public static ArrayList<File> createFiles(StepFileFactory fileFactory, boolean skipExisting) {
        ArrayList<File> files = new ArrayList<>();
        for (int step = 0; step < Cardinal.POINTS.length; step++) {
            File file = fileFactory.createFile(step);
            if (!skipExisting || !file.exists()) {
                files.add(file);
            }
        }
        return files;
    }

    public static ArrayList<WalkaroundStep> createSteps(StepFileFactory fileFactory, boolean skipExisting) {
        ArrayList<WalkaroundStep> steps = new ArrayList<>();
        for (int step = 0; step < Cardinal.POINTS.length; step++) {
            File file = fileFactory.createFile(step);
            if (!skipExisting || !file.exists()) {
                steps.add(new WalkaroundStep(file, Cardinal.POINTS[step]));
            }
        }
        return steps;
    }

    /** The steps of the given files, file i taken from point i; with skipExisting, only files not taken yet. */
    public static ArrayList<WalkaroundStep> fromFiles(List<File> files, boolean skipExisting) {
        ArrayList<WalkaroundStep> steps = new ArrayList<>();
        int count = Math.min(files.size(), Cardinal.POINTS.length);
        for (int i = 0; i < count; i++) {
            File file = files.get(i);
            if (file == null || !skipExisting || !file.exists()) {
                steps.add(new WalkaroundStep(file, Cardinal.POINTS[i]));
            }
        }
        return steps;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(destinationFile);
        dest.writeInt(cardinalPoint);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<WalkaroundStep> CREATOR = new Creator<WalkaroundStep>() {
        @Override
        public WalkaroundStep createFromParcel(Parcel source) {
            return new WalkaroundStep(source);
        }

        @Override
        public WalkaroundStep[] newArray(int size) {
            return new WalkaroundStep[size];
        }
    };
}
