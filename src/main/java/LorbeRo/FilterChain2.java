/*
 * Decodes a container made of consecutive child elements, each one decoded by a stage that the
 * subclass supplies through createStage. Decoding can stop mid-stream and pick up again later: the
 * last stage in the list is resumed while it is still incomplete, and finished stages stay in the
 * list for readers. The progress count adds each finished stage's header and content lengths until
 * the declared length is reached, or, for an indefinite length, until two zero bytes follow a
 * stage.
 */
package LorbeRo;

import java.util.Vector;

abstract class FilterChain2 extends CodecBase2 {
    Vector stages = new Vector();
    /**
     * Running sum of header plus content bytes over the finished stages; it is compared with the
     * declared length.
     */
    private int progress = 0;
    
    public FilterChain2() {
        tag = 49;
    }
    
    public void addStage(CodecBase2 stage) {
        stages.add(stage);
    }
    
    public int stageCount() {
        return stages.size();
    }
    
    public CodecBase2 getStage(int index) {
        return (CodecBase2)stages.get(index);
    }
    
    @Override
    protected int decodeContent(byte[] buffer, int offset) {
        while (!complete) {
            int n = stages.size();
            CodecBase2 stage;
            // Resumes an unfinished stage left over from an earlier call that ran out of input;
            // otherwise a new stage is started.
            if (n > 0 && !getStage(n - 1).complete) {
                stage = getStage(n - 1);
            }
            else {
                stage = createStage();
                stages.add(stage);
            }
            stage.setTopLevel(false);
            offset = stage.decode(buffer, offset);
            if (!stage.complete) {
                // The stage needs more bytes, so decoding stops here and the returned offset tells
                // the caller how far the input was consumed.
                return offset;
            }
            stage.finish();
            // With a declared length of 10, a first stage of 2 + 2 bytes brings progress to 4 and
            // a second of 2 + 4 brings it to 10, which marks the container complete.
            offset = updateProgress(stage.headerLength + stage.length, buffer, offset);
        }
        return offset;
    }
    
    protected abstract CodecBase2 createStage();
    
    protected int updateProgress(int stageLength, byte[] data, int off) {
        progress += stageLength;
        if (indefiniteLength) {
            // an indefinite length ends with two zero bytes
            if (data.length > off + 1 && byteAt(data, off) == 0 && byteAt(data, off + 1) == 0) {
                complete = true;
                // The two end-marker bytes are consumed so the caller resumes after them.
                off += 2;
            }
        }
        else if (progress >= length) {
            complete = true;
        }
        return off;
    }
}
