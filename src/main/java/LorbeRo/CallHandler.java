package LorbeRo;

public interface CallHandler {
}
