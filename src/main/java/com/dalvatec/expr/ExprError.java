package com.dalvatec.expr;

/**
 * An expression that cannot be read or evaluated; Expr.evaluate reports it in
 * its status array, Expr.validate throws it.
 */
public class ExprError extends RuntimeException
{
	public ExprError(String message)
	{
		super(message);
	}
}
