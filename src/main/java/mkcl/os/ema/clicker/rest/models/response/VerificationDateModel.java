/*
 * Holds an int result and a boolean verification flag. The fields carry no Gson annotations, so
 * any Gson mapping uses their names as keys.
 */
package mkcl.os.ema.clicker.rest.models.response;

public class VerificationDateModel
{
	public int getResult()
	{
		return	result;
	}
	public void setResult(int result)
	{
		this.result	=	result;
	}
	public boolean isVerificationFlag()
	{
		return	verificationFlag;
	}
	public void setVerificationFlag(boolean verificationFlag)
	{
		this.verificationFlag	=	verificationFlag;
	}
	private int	result;
	private boolean	verificationFlag;
}
