/*
 * The TokenReader constructor reads one token and throws a QueryException that quotes the token's
 * value unless the token marks the end of input.
 */
package LorbeRo;

public class UnexpectedTokenException extends QueryContext 
{
    public UnexpectedTokenException() {}

    public UnexpectedTokenException(TokenReader input) throws Exception
    {
        ConstantColumn token = input.nextToken();
        
        if (!token.isEnd()) {
        	throw ErrorFactory.create("QueryException", "Unexpected token encountered: [{0}].", token.value);
        }            
    }
}
