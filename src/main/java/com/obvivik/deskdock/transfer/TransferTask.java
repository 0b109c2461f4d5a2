package com.obvivik.deskdock.transfer;

/**
 * A thread that reads data from a source and passes it to a listener in chunks.
 */
public abstract class TransferTask extends Thread {
    protected String name;
    protected TransferListener listener;

    public String getDisplayName() {
        return name;
    }

    public abstract String getSource();

    public abstract long getSize();

    public void setListener(TransferListener listener) {
        this.listener = listener;
    }

    /**
     * isFirst and isLast let the receiver frame a transfer. Either flag may be false on every
     * chunk.
     */
    public interface TransferListener {
        void onChunk(TransferTask task, byte[] chunk, boolean isFirst, boolean isLast);

        void onFailed(TransferTask task);
    }

    @Override
    public int hashCode() {
        // This combines the same two fields that the subclasses' equals() compares. It throws
        // NullPointerException if name is null.
        return name.hashCode() + getSource().hashCode();
    }
}
