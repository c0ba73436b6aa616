/*
 * Asks the user for a one-time security code, or first for a delivery method, and sends the answer
 * back through the callback. run hands requestSecurityCode to the dialog window.
 * requestSecurityCode builds an outgoing AuthTokenMessage from the session's sub type and soft
 * token length and checks tokenMessage's preferred delivery method against the supported ones. It
 * then either calls requestDelivery or shows the prompt dialog with onResponse as its result
 * handler. requestDelivery pauses secondaryCallback while the user picks a method and resumes it
 * before sending. Several conditions apply only when AuthMessageBase.getProtocolFlags is nonzero.
 */
package obtator.jauthentication;

import obtator.trader.common.tag.TagRegistry;

class OtpRequestTask implements Runnable {
   private final int requestId;
   private final AuthCallback callback;
   private final AuthCallback2 secondaryCallback;
   private final AuthContext2 context;
   private final AuthenticationSession session;
   /**
    * May be null; then the delivery-method checks are skipped and the code is not marked required.
    * It also records the delivery method the user picks.
    */
   private final AuthTokenMessage tokenMessage;

   /**
    * True when AuthDialogs judges the context a read-only account; used as the request's primary
    * setting.
    */
   private boolean isPending() {
      return AuthDialogs.isReadOnlyAccount(this.context);
   }

   public OtpRequestTask(final int requestId, final AuthCallback callback,
       final AuthCallback2 secondaryCallback, final AuthContext2 context,
       final AuthenticationSession session, final AuthTokenMessage tokenMessage) {
      this.requestId = requestId;
      this.callback = callback;
      this.secondaryCallback = secondaryCallback;
      this.context = context;
      this.session = session;
      this.tokenMessage = tokenMessage;
   }

   @Override
   public void run() {
      try {
         // Any Exception thrown while handing the work to the window is logged instead of
         // propagated.
         AuthDialogs.runOnWindow(this::requestSecurityCode);
      } catch (final Exception ex) {
         AuthTokenMessage.logger.error(ex);
      }
   }

   private void requestSecurityCode() {
      final int flag = AuthMessageBase.getProtocolFlags();
      try {
         this.session.getPasswordLength();
         int softTokenLength = this.session.getSoftTokenLength();
         int subType = this.session.getSubType();
         // The token text depends on the sub type and the soft token length
         String tokenText;
         l1: {
            int value;
            l2: {
               Exception e;
               try {
                  // With nonzero flags, a sub type of 36 or more gives the soft token length as
                  // text, or "" when that length is 0, and a smaller sub type gives null. For
                  // example, sub type 40 with length 6 gives "6", and sub type 10 gives null. With
                  // zero flags the text is the sub type itself.
                  value = subType;
                  if (flag == 0) {
                     break l2;
                  }
                  try {
                     if (value >= 36) {
                        value = softTokenLength;
                        break l2;
                     }
                     tokenText = null;
                     break l1;
                  } catch (Exception pending) {
                     e = pending;
                  }
               } catch (Exception pending) {
                  try {
                     throw passThrough(pending);
                  } catch (Exception caught) {
                     e = caught;
                  }
               }
               throw passThrough(e);
            }
            l3: {
               l4: {
                  Exception e;
                  try {
                     if (flag == 0) {
                        break l3;
                     }
                     try {
                        if (value == 0) {
                           tokenText = "";
                           break l1;
                        }
                        break l4;
                     } catch (Exception pending) {
                        e = pending;
                     }
                  } catch (Exception pending) {
                     try {
                        throw passThrough(pending);
                     } catch (Exception caught) {
                        e = caught;
                     }
                  }
                  throw passThrough(e);
               }
               value = softTokenLength;
            }
            tokenText = String.valueOf(value);
         }
         String text = tokenText;
         // Type-1 message carrying the token text; it is either shown with the prompt dialog or
         // sent by requestDelivery.
         AuthTokenMessage outgoing = new AuthTokenMessage(1, text);
         // Stays 0 unless tokenMessage exists, the session is ready, and the preferred delivery
         // method is among the supported ones.
         int required = 0;
         l5: {
            OtpRequestTask task;
            l6: {
               Exception e;
               try {
                  task = this;
                  if (flag == 0) {
                     break l6;
                  }
                  try {
                     // A null tokenMessage skips straight to the prompt dialog with required
                     // false.
                     if (task.tokenMessage != null) {
                        task = this;
                        break l6;
                     }
                     break l5;
                  } catch (Exception pending) {
                     e = pending;
                  }
               } catch (Exception pending) {
                  try {
                     throw passThrough(pending);
                  } catch (Exception caught) {
                     e = caught;
                  }
               }
               throw passThrough(e);
            }
            // When the session is not ready, the delivery method is not examined and the dialog is
            // shown with required false.
            required = task.session.isReady() ? 1 : 0;
            int readyState;
            l7: {
               Exception e;
               try {
                  readyState = required;
                  if (flag == 0) {
                     break l7;
                  }
                  try {
                     if (readyState != 0) {
                        readyState = this.tokenMessage.deliveryMethod;
                        break l7;
                     }
                     break l5;
                  } catch (Exception pending) {
                     e = pending;
                  }
               } catch (Exception pending) {
                  try {
                     throw passThrough(pending);
                  } catch (Exception caught) {
                     e = caught;
                  }
               }
               throw passThrough(e);
            }
            int method = readyState;
            int mask;
            l8: {
               l9: {
                  try {
                     mask = method;
                     if (flag == 0) {
                        break l8;
                     }
                     // Integer.MAX_VALUE as the stored method is replaced by the SMS code before
                     // the support check.
                     if (mask != Integer.MAX_VALUE) {
                        break l9;
                     }
                  } catch (Exception e) {
                     throw passThrough(e);
                  }
                  method = AuthenticationMessageSWTK.DeliveryMethod.SMS.code();
               }
               mask = this.tokenMessage.supportedMethods;
            }
            // Restrict the preferred delivery method to the supported ones
            l10: {
               Exception e;
               l11: {
                  try {
                     if (flag == 0) {
                        break l10;
                     }
                     // If no delivery method is supported at all, required is reset to 0, this is
                     // logged, and the prompt dialog is still shown.
                     if (mask != 0) {
                        break l11;
                     }
                  } catch (Exception pending) {
                     throw passThrough(pending);
                  }
                  required = 0;
                  try {
                     AuthTokenMessage.logger.info("OTP delivery has NO supported media");
                     if (flag != 0) {
                        break l5;
                     }
                  } catch (Exception pending) {
                     e = pending;
                     throw passThrough(e);
                  }
               }
               try {
                  // The delivery codes are tested as bit masks. For example, preferred 2 with
                  // supported 5 gives 0, so the user is asked to pick a method. Preferred 4 with
                  // supported 5 gives 4, so the prompt appears with required true.
                  mask = method & this.tokenMessage.supportedMethods;
                  break l10;
               } catch (Exception pending) {
                  e = pending;
               }
               throw passThrough(e);
            }
            if (mask == 0) {
               // requestDelivery sends the outgoing message itself, so no prompt dialog is shown
               // on this path.
               this.requestDelivery(outgoing);
               return;
            }
         }
         // Dismissible when the session has only a soft token; the dialog type comes from the
         // session and the account info from the "Second_Factor_Auth" tag.
         SecurityCodeRequest request = new SecurityCodeRequest().setPrimary(this.isPending()).setRequired(required != 0).setDismissible(this.session.hasSoftTokenOnly()).setOptions(this.session.getAuthConfigs()).setDialogType(SecurityCodeDialogType.resolve(this.session))
               .setAccountInfo(TagRegistry.getTag("Second_Factor_Auth"));
         Object dialog;
         l12: {
            l13: {
               AuthContext2 dialogContext;
               boolean markReady;
               l14: {
                  l15: {
                     l16: {
                        Exception e;
                        l17: {
                           Exception pending;
                           l18: {
                              Exception caught;
                              try {
                                 // With nonzero flags and a non-null context, the context's ready
                                 // state is set to true only when the session is not
                                 // soft-token-only and the code is required. For example,
                                 // soft-token-only gives false, and not soft-token-only with
                                 // required gives true. The prompt dialog is then built from the
                                 // request.
                                 dialog = this.context;
                                 if (flag == 0) {
                                    break l12;
                                 }
                                 try {
                                    if (dialog != null) {
                                       try {
                                          dialogContext = this.context;
                                          markReady = this.session.hasSoftTokenOnly();
                                          if (flag != 0) {
                                             try {
                                                if (markReady) {
                                                   break l15;
                                                }
                                                markReady = request.isRequired();
                                             } catch (Exception inner) {
                                                e = inner;
                                                break l17;
                                             }
                                          }
                                          break l16;
                                       } catch (Exception inner) {
                                          pending = inner;
                                          break l18;
                                       }
                                    }
                                    break l13;
                                 } catch (Exception inner) {
                                    caught = inner;
                                 }
                              } catch (Exception inner) {
                                 try {
                                    throw passThrough(inner);
                                 } catch (Exception outer) {
                                    caught = outer;
                                 }
                              }
                              try {
                                 throw passThrough(caught);
                              } catch (Exception inner) {
                                 pending = inner;
                              }
                           }
                           try {
                              throw passThrough(pending);
                           } catch (Exception caught) {
                              e = caught;
                           }
                        }
                        throw passThrough(e);
                     }
                     try {
                        if (flag == 0) {
                           break l14;
                        }
                        if (markReady) {
                           markReady = true;
                           break l14;
                        }
                     } catch (Exception e) {
                        throw passThrough(e);
                     }
                  }
                  markReady = false;
               }
               dialogContext.setReady(markReady);
            }
            dialog = AuthDialogs.showPromptDialog(request);
         }
         Object shown = dialog;
         // Shows the dialog for the outgoing message; onResponse later receives the result
         // together with the message that was sent.
         AuthDialogs.showAuthDialog(shown, outgoing, this::onResponse);
      } catch (Exception e) {
         AuthTokenMessage.logger.error(e);
      }
   }

   /**
    * Checks the dialog result in this order: null or flag-E handling, isFlagG, isFlagH, then
    * hasSoftTokenVersion. Here isFlagH comes before the soft token version check, the reverse of
    * the login-message task.
    */
   private void onResponse(final AuthRequest result, final AuthMessage sent) {
      final int flag = AuthMessageBase.getProtocolFlags();
      AuthRequest current = result;
      boolean state;
      l1: {
         l2: {
            if (flag != 0) {
               // A null result calls onCancel. With isFlagE, isFlagF returns silently, and without
               // isFlagF it calls onCancel. A result without isFlagE continues on.
               if (current != null) {
                  state = result.isFlagE();
                  if (flag == 0) {
                     break l1;
                  }
                  if (!state) {
                     break l2;
                  }
               }
               current = result;
            }
            l3: {
               if (flag != 0) {
                  if (current == null) {
                     break l3;
                  }
                  current = result;
               }
               if (current.isFlagF()) {
                  return;
               }
            }
            this.callback.onCancel();
            if (flag != 0) {
               return;
            }
         }
         state = result.isFlagG();
      }
      if (flag != 0) {
         if (state) {
            // isFlagG hands the session to notifySessionProtocol and ends this handler.
            AuthenticationHandler.notifySessionProtocol(this.context, this.session, this.callback, this.secondaryCallback, this.requestId);
            if (flag != 0) {
               return;
            }
         }
         state = result.isFlagH();
      }
      AuthRequest answer;
      l4: {
         if (flag != 0) {
            l5: {
               if (state) {
                  // isFlagH with a tokenMessage present sends the dialog's message through
                  // requestDelivery. Without a tokenMessage the flag is ignored and checking
                  // continues.
                  AuthTokenMessage target = this.tokenMessage;
                  if (flag != 0) {
                     if (target == null) {
                        break l5;
                     }
                     target = (AuthTokenMessage) sent;
                  }
                  AuthTokenMessage pendingMessage = target;
                  this.requestDelivery(pendingMessage);
                  if (flag != 0) {
                     return;
                  }
               }
            }
            answer = result;
            if (flag == 0) {
               break l4;
            }
            state = answer.hasSoftTokenVersion();
         }
         if (state) {
            // Retry pauses secondaryCallback before onRetry and, unlike the reply path, does not
            // resume it here.
            this.secondaryCallback.pause();
            this.callback.onRetry(this.requestId);
            if (flag != 0) {
               return;
            }
         }
         answer = result;
      }
      // The log masks the code, and with nonzero flags a null code becomes "".
      String code = answer.getName();
      AuthTokenMessage.logger.info("Security code: ***");
      String text = code;
      if (flag != 0) {
         if (text == null) {
            text = "";
            code = text;
         }
      } else {
         code = text;
      }
      // The message sent with the dialog is reused as the reply, so it must be an
      // AuthTokenMessage. The code is stored as its token before resuming and dispatching.
      final AuthTokenMessage reply = (AuthTokenMessage) sent;
      reply.setToken(code);
      this.secondaryCallback.resume();
      this.callback.onMessage(this.requestId, reply);
   }

   /**
    * Pauses secondaryCallback first; the resume before sending below restores it on the path that
    * reaches the end.
    */
   private void requestDelivery(final AuthTokenMessage outgoing) {
      this.secondaryCallback.pause();
      final int flag = AuthMessageBase.getProtocolFlags();
      final String smsCode = this.tokenMessage.smsCode;
      int active = flag;
      // Shows the SMS code and the supported-method mask; the returned choice's name picks the
      // method.
      AuthRequest choice = AuthDialogs.askUserCode(smsCode, this.tokenMessage.supportedMethods);
      // Defaults to SMS when no DeliveryMethod name equals the choice's name, ignoring case. For
      // example, "sms" matches SMS, and an unknown name leaves the SMS code.
      int code = AuthenticationMessageSWTK.DeliveryMethod.SMS.code();
      final AuthenticationMessageSWTK.DeliveryMethod[] methods = AuthenticationMessageSWTK.DeliveryMethod.values();
      final int length = methods.length;
      int index = 0;
      while (index < length) {
         AuthenticationMessageSWTK.DeliveryMethod method = methods[index];
         // With zero flags the loop returns at its first element, so nothing is sent.
         if (active == 0) {
            return;
         }
         if (active != 0) {
            if (method.name().equalsIgnoreCase(choice.getName())) {
               code = method.code();
            }
            index++;
         }
         if (active == 0) {
            break;
         }
      }
      AuthTokenMessage.logger.info("Request OTP Delivery Method: " + code);
      // Sequence 4 marks the message as a delivery request. The choice is also stored on
      // tokenMessage, so a later requestSecurityCode with it reads this method as preferred.
      outgoing.setSequence(4);
      outgoing.setDeliveryMethod(code);
      this.tokenMessage.setDeliveryMethod(code);
      this.secondaryCallback.resume();
      this.callback.onMessage(this.requestId, outgoing);
   }

   /**
    * Returns its argument, so throw passThrough(e) rethrows e unchanged; requestSecurityCode's
    * outer catch logs whatever reaches it.
    */
   private static Exception passThrough(final Exception t) {
      return t;
   }
}
