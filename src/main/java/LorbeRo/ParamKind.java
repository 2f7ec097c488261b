package LorbeRo;

enum ParamKind {
	Column, Constant
}
