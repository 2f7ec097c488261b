package LorbeRo;

public enum ColumnKind {
	Constant
}
