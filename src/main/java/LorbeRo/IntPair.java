package LorbeRo;

/**
 * An integer pair type.<br>
 *
 */
class IntPair{
	/**
	 * Holds begin and end exactly as given; their order is not checked.
	 */
	private int	begin = 0;
	private int	end = 0;
	
	/**
	 * An integer pair of <I>p_begin</I> and <I>p_end</I>.
	 * 
	 */
	IntPair(int p_begin, int p_end){
		begin = p_begin;
		end = p_end;
	}

}
