/*
 * A Runnable for the validator thread; run performs one connectivity check on its validator.
 */
package obtator.jconnection.validate;

class ValidationTask
  implements Runnable
{
  final IspConnectivityValidator validator;

  ValidationTask(IspConnectivityValidator validator)
  {
    this.validator = validator;
  }

  @Override
  public void run()
  {
    this.validator.checkConnectivity();
  }
}
