/*
 * Adapts an ExecutionContext to the CallHandler interface by wrapping the context's ItemData in
 * RowWrapper items and forwarding calls to the context. The many call overloads funnel into three
 * workers, one for each number of output items; each worker takes an operation name or an
 * ItemReference, checks the items, and passes their ItemData to session.invoke with null in the
 * slots it does not use. callOperation and execute instead build an Invocation and run it in
 * DIRECT mode. While it runs, the input is pushed onto the context. The returned rows are then
 * split into an error row and result items. Header getters read the output item, input and commit
 * methods work on the input item, and setOutput, setIndexedOutput and getResult work on the
 * context's current record.
 */
package LorbeRo;

import java.util.Vector;

public class CallHandlerImpl implements CallHandler
{
   private ExecutionContext session = null;
   private RowWrapper outputItem = null;
   private RowWrapper errorItem = null;
   /**
    * Writable whenever it is set. commit and publish send its data to resultStore.
    */
   private RowWrapper inputItem = null;
   private static final String OPERATION_REQUIRED_MESSAGE =
                              "The operation must be specified.";
   private ResultStore resultStore = null;


   /**
    * Passing null for errorItem or for inputItem throws a NullPointerException at
    * setWritable.
    */
   public CallHandlerImpl(ExecutionContext sess, RowWrapper outputItem,
                          RowWrapper inputItem, RowWrapper errorItem,
                          ResultStore resultStore)
   {
      this.session = sess;
      this.inputItem = inputItem;
      // Input and error items are marked writable, so they pass the writability check when handed
      // to a call overload as an output item. The output item keeps the flag it had.
      this.inputItem.setWritable(true);
      this.outputItem = outputItem;
      this.errorItem = errorItem;
      this.errorItem.setWritable(true);
      this.resultStore = resultStore;
   }


   /**
    * Each of the three items is built only when the context has matching data; otherwise it stays
    * null, and any method that dereferences that item will throw NullPointerException.
    */
   public CallHandlerImpl(ExecutionContext sess)
   {
      this.session = sess;

      ItemData di = sess.getInputData();

      if (di != null)
      {
         inputItem = new RowWrapper(di);
         inputItem.setWritable(true);
      }

      di = sess.getOutputData();

      if (di != null)
      {
         outputItem = new RowWrapper(di);
      }

      di = sess.getErrorData();

      if (di != null)
      {
         errorItem = new RowWrapper(di);
         errorItem.setWritable(true);
      }

      resultStore = sess.getResultStore();
   }


   public void setInputProperty(String name, String value)
      throws RsbException
   {
         // Uses addProperty, while setOutputProperty and setInputPropertyAt use the set variants.
         inputItem.addProperty(name, value);
   }


   /**
    * Invokes a specified operation.
    *
    * @param operation Name of the operation to run.
    * @exception RsbException Thrown when the operation is not specified or
    *                         cannot be run.
    */
   public void call(String operation)
             throws RsbException
   {
      if (operation == null)
      {
         throw(
            new RsbException("rsb:call", OPERATION_REQUIRED_MESSAGE));
      }

      // Runs the operation with no input data, callback or output items.
      session.invoke(operation, null, null, null, null);
   }


   /**
    * Invokes a specified operation.
    *
    * @param opRef ItemReference for the operation to run.
    * @exception RsbException Thrown when the operation is not specified or
    *                         cannot be run.
    */
   public void call(ItemReference opRef)
             throws RsbException
   {
      if (opRef == null)
      {
         throw(
            new RsbException("rsb:call", OPERATION_REQUIRED_MESSAGE));
      }

      session.invoke(opRef, null, null, null, null);
   }


   public void callAsync(String operation)
           throws RsbException
   {
      callAsync(operation, null);
   }


   public void call(ItemReference opRef, Item input)
          throws RsbException
   {
      // Passes a null name; the worker accepts the call as long as one of name and reference is
      // non-null.
      call(null, opRef, input);
   }


   public void call(String operation, Item input)
          throws RsbException
   {
      call(operation, null, input);
   }


   public void call(String operation, ItemReference opRef, Item input)
          throws RsbException
   {
      ItemData in;

      // When both a name and a reference are given, the name wins, because of the order of the
      // branches below.
      if (operation == null && opRef == null)
      {
         throw(
            new RsbException("rsb:call", OPERATION_REQUIRED_MESSAGE));
      }

      // A missing input is replaced by a fresh empty item, so the operation always receives
      // non-null ItemData.
      if (input == null)
      {
         input = new RowWrapper(new ItemData());
      }

      // Only RowWrapper exposes the ItemData the context needs; any other Item implementation is
      // rejected here.
      if (input instanceof RowWrapper)
      {
         in = ((RowWrapper)input).getData();
      }
      else
      {
         throw(
            new RsbException("rsb:call", "The input item used with the call is not a valid Tamarind item."));
      }

      if (operation != null)
      {
         session.invoke(operation, in,
                         null, null, null);
      }
      else
      {
         session.invoke(opRef, in,
                         null, null, null);
      }
   }


   public void callAsync(String operation, Item input)
      throws RsbException
   {
      if (operation == null)
      {
         throw(
            new RsbException("rsb:callasync", OPERATION_REQUIRED_MESSAGE));
      }

      ItemData in = null;

      // Unlike call, a null input is passed on as null rather than as an empty item. A
      // non-RowWrapper input fails with ClassCastException at the cast.
      if (input != null)
      {
         in = ((RowWrapper)input).getData();
      }

      session.invokeAsync(operation, in);
   }


   public void call(String operation, Item input, Callback callback)
      throws RsbException
   {
      call(operation, null, input, callback);
   }


   public void call(ItemReference opRef, Item input, Callback callback)
      throws RsbException
   {
      call(null, opRef, input, callback);
   }


   public void call(String operation, ItemReference opRef, Item input, Callback callback)
      throws RsbException
   {
      ItemData in = null;
      CallbackAdapter handler = null;

      if (operation == null && opRef == null)
      {
         throw(
            new RsbException("rsb:call", OPERATION_REQUIRED_MESSAGE));
      }

      if (input == null)
      {
         input = new RowWrapper(new ItemData());
      }

      if (input instanceof RowWrapper)
      {
         in = ((RowWrapper)input).getData();
         // The adapter is created only after the input has passed the type check, and it is given
         // to invoke in the callback slot.
         handler = new CallbackAdapter(callback);
      }
      else
      {
         throw(
            new RsbException("rsb:call", "The input item used with the call is not a valid Tamarind item."));
      }

      if (operation != null)
      {
         session.invoke(operation, in, handler, null, null);
      }
      else
      {
         session.invoke(opRef, in, handler, null, null);
      }
   }


   public void callAsync(String operation, Item input, Callback callback)
      throws RsbException
   {
      throw(new RsbException("", "Not implemented."));
   }


   public void call(String operation, Item input, Callback callback, Item output)
      throws RsbException
   {
      call(operation, null, input, callback, output);
   }


   public void call(ItemReference opRef, Item input, Callback callback, Item output)
      throws RsbException
   {
      call(null, opRef, input, callback, output);
   }


   public void call(String operation, ItemReference opRef, Item input, Callback callback, Item output)
      throws RsbException
   {
      ItemData in = null;
      ItemData out = null;
      CallbackAdapter handler = null;

      if (operation == null && opRef == null)
      {
         throw(
            new RsbException("rsb:call", OPERATION_REQUIRED_MESSAGE));
      }

      if (input == null)
      {
         input = new RowWrapper(new ItemData());
      }

      if (output == null)
      {
         // A missing output becomes a fresh writable item that is local to this call, so anything
         // written to it is not returned to the caller.
         output = new RowWrapper(new ItemData());
         ((RowWrapper)output).setWritable(true);
      }

      if (input instanceof RowWrapper)
      {
         in = ((RowWrapper)input).getData();
      }
      else
      {
         throw(
            new RsbException("rsb:call", "The input item used with the call is not a valid Tamarind item."));
      }

      if (output instanceof RowWrapper)
      {
         // Writability is what allows an item to receive output. A read-only item is refused, even
         // though it has the right type.
         if (((RowWrapper)output).isWritable())
         {
            out = ((RowWrapper)output).getData();
            handler = new CallbackAdapter(callback);
         }
         else
         {
            throw(
               new RsbException("rsb:call", "Input item cannot be used as an output item for another operation."));
         }
      }
      else
      {
         throw(
            new RsbException("rsb:call", "The input item used with the call is not a valid Tamarind item."));
      }

      if (operation != null)
      {
         session.invoke(operation, in, handler, out, null);
      }
      else
      {
         session.invoke(opRef, in, handler, out, null);
      }
   }


   public void callAsync(String operation, Item input, Callback callback, Item output)
      throws RsbException
   {
      throw(new RsbException("", "Not implemented."));
   }

   public void call(String operation, Item input, Callback callback,
                         Item output1, Item output2)
          throws RsbException
   {
      call(operation, null, input, callback, output1, output2);
   }


   public void call(ItemReference opRef, Item input,
             Callback callback, Item output1, Item output2)
          throws RsbException
   {
      call(null, opRef, input, callback, output1, output2);
   }


   public void call(String operation, ItemReference opRef,
             Item input, Callback callback, Item output1, Item output2)
          throws RsbException
   {
      ItemData in = null;
      ItemData out1 = null;
      ItemData out2 = null;
      CallbackAdapter handler = null;

      if (operation == null && opRef == null)
      {
         throw(
            new RsbException("rsb:call", OPERATION_REQUIRED_MESSAGE));
      }

      if (input == null)
      {
         input = new RowWrapper(new ItemData());
      }

      if (output1 == null)
      {
         output1 = new RowWrapper(new ItemData());
         ((RowWrapper)output1).setWritable(true);
      }

      if (output2 == null)
      {
         output2 = new RowWrapper(new ItemData());
         ((RowWrapper)output2).setWritable(true);
      }

      if (input instanceof RowWrapper)
      {
         in = ((RowWrapper)input).getData();
      }
      else
      {
         throw(
            new RsbException("rsb:call", "The input item used with the call is not a valid Tamarind item."));
      }

      // Both outputs must be RowWrappers before either one's writability is checked.
      if (!(output1 instanceof RowWrapper) || !(output2 instanceof RowWrapper))
      {
         throw(
            new RsbException("rsb:call", "The input item used with the call is not a valid Tamarind item."));
      }

      if (((RowWrapper)output1).isWritable())
      {
         out1 = ((RowWrapper)output1).getData();
      }
      else
      {
         throw(
            new RsbException("rsb:call", "Input item cannot be used as an output item for another operation."));
      }

      if (((RowWrapper)output2).isWritable())
      {
         out2 = ((RowWrapper)output2).getData();
         // The handler is built only once both outputs have passed every check.
         handler = new CallbackAdapter(callback);
      }
      else
      {
         throw(
            new RsbException("rsb:call", "Input item cannot be used as an output item for another operation."));
      }

      if (operation != null)
      {
         session.invoke(operation, in, handler, out1, out2);
      }
      else
      {
         session.invoke(opRef, in, handler, out1, out2);
      }
   }


   public void callAsync(String operation, Item input,
             Callback callback, Item output1, Item output2)
          throws RsbException
   {
      throw(new RsbException("", "Not implemented."));
   }


   public void finishOperation(String operation)
      throws RsbException
   {
      // Removes the property named by the argument from the input item; commit passes "*".
      inputItem.removeProperty(operation);
   }


   public Item newEmptyItem()
   {
      RowWrapper item = new RowWrapper(new ItemData());
      item.setWritable(true);
      return item;
   }


   public Item newItemFrom(Item[] items)
      throws RsbException
   {
      ItemData itemData = new ItemData();

      if (items != null)
      {
         Vector allItems = new Vector();

         for (int i = 0; i < items.length; i++)
         {
            if (items[i] != null)
            {
               allItems.add(items[i]);
            }
         }
      }

      RowWrapper item = new RowWrapper(itemData);
      item.setWritable(true);
      return item;
   }


  /** The operation's named item _info, made when first asked for. */
  public Item getInfo()
  {
      // computeIfAbsent stores a new ItemData under "_info" on the first call only. Later calls
      // wrap that same data in a new writable wrapper, so changes persist between calls.
      RowWrapper info = new RowWrapper(session.items.computeIfAbsent("_info", k -> new ItemData()));
      info.setWritable(true);
      return info;
  }

  public String resolveFilePath(String path)
  {
      return TextUtil.resolvePath(session, path);
  }


  public ExecutionContext getSession()
  {
      return session;
  }


   public Item[] callOperation(String operation, Item item)
      throws RsbException
   {
      // The Invocation is given the path currently on top of the context's pathStack, together
      // with the operation name.
      Invocation info = new Invocation(session, session.pathStack.peek(), operation);

      return runOperation(info, item, null);
   }


   public Item[] callOperation(String operation, Item inputItem, Item errorItem)
      throws RsbException
   {
      Invocation info = new Invocation(session, session.pathStack.peek(), operation);

      return runOperation(info, inputItem, errorItem);
   }


   public String getHeader(String name)
      throws RsbException
   {
      // Header reads go to the output item; they will throw if the context had no output data.
      return outputItem.getProperty(name);
   }


   public String getHeaderAt(String name, int index)
      throws RsbException
   {
      return outputItem.getPropertyAt(name, index);
   }


   public int getHeaderCount(String name)
      throws RsbException
   {
      return outputItem.getPropertyCount(name);
   }


  public Item getOutputItem()
  {
      return outputItem;
  }


  public Item getErrorItem()
  {
      return errorItem;
  }


  public Item getInputItem()
  {
      return inputItem;
  }


   public String decodeText(String text) throws RsbException
   {
      // Null text returns null without calling TextUtil.
      if (text == null)
      {
         return null;
      }

      return TextUtil.decode(session, text);
   }


   /**
    * Hands the data of the input item to the result store, then clears all
    * properties of the input item.
    */
   public void commit() throws RsbException
   {

      try
      {
         ItemData data = inputItem.getData();

         if (session.options.debug)
         {
            // In debug mode the store receives the result of ItemData.copy instead of the input
            // item's own data object.
            data = ItemData.copy(data, true);
         }

         resultStore.store(session, data);
      }
      finally
      {
         // Runs even when store throws, so the input item is finished with "*" in every case.
         finishOperation("*");
      }
   }


   /**
    * Sets the title and description of the input item and commits it.
    */
   public void publish(String title, String desc) throws RsbException
   {
      // Both properties are set, replacing earlier values, before commit hands the item to the
      // store.
      inputItem.setProperty("rss:title", title);
      inputItem.setProperty("rss:description", desc);
      commit();
   }



   /**
    * A service of the session (from the connection's ServiceRegistry), or null.
    */
   public Object getService(String name)
   {
      // A context without a service registry behaves as though no service were found.
      Object service = session.services == null ? null : session.services.getService(name);
      // The fallback applies only when nothing else was found and the name matches
      // "language.service", ignoring case. The returned lambda gives null for names with no item.
      if (service == null && "language.service".equalsIgnoreCase(name))
      {
         // the session's named items: _connection, _input and those the scripts set
         return (LanguageService) item -> session.getItem(item) == null ? null : new RowWrapper(session.getItem(item));
      }
      return service;
   }


   public String getProperty(String name)
   {
      // Reads the input item, so it returns the same value as getInput.
      return getInput(name);
   }


   public void setOutputProperty(String name, String value)
      throws RsbException
   {
      inputItem.setProperty(name, value);
   }


   public void setInputPropertyAt(String name, String value, int index)
      throws RsbException
   {
      inputItem.setPropertyAt(name, value, index);
   }


   public Object getVariable(String key)
   {
      return session.getVariable(key);
   }



   public Item[] callOperation(ItemReference operation, Item input)
      throws RsbException
   {
      // Same as the name-based overload, but the Invocation is keyed by an ItemReference.
      Invocation info = new Invocation(session, session.pathStack.peek(), operation);

      return runOperation(info, input, null);
   }


   public Item[] callOperation(ItemReference operation, Item input,
                               Item error)
      throws RsbException
   {
      Invocation info = new Invocation(session, session.pathStack.peek(), operation);

      return runOperation(info, input, error);
   }


   private Item[] runOperation(Invocation info, Item item,
                               Item error)
      throws RsbException
   {
      Vector rows = null;
      Item results[] = new Item[0];
      // Marks the Invocation as a DIRECT run before it executes.
      info.mode = Invocation.DIRECT;

      try
      {
         // With an input, hasInput is set and its data is pushed onto the context. A
         // non-RowWrapper input throws ClassCastException at the cast.
         if (item != null)
         {
            info.hasInput = true;
            session.pushInput(((RowWrapper)item).getData());
         }
         else
         {
            info.hasInput = false;
         }

         // With no error item the plain execute is used. Otherwise the error item's data is passed
         // to executeWithOutput.
         if (error == null)
         {
            info.execute(session);
         }
         else
         {
            info.executeWithOutput(session, ((RowWrapper)error).getData());
         }

         rows = info.getResults();

         if (rows != null)
         {
            // Row 0 is treated as the error row and the remaining rows as results. For example,
            // three rows give two result items, built from rows 1 and 2. With zero or one row the
            // empty array from above is returned.
            if (rows.size() > 1)
            {
               if (error == null)
               {
                  // Row 0 is copied into the handler's own errorItem only when the caller supplied
                  // no error item.
                  errorItem.copyFrom(new RowWrapper((ItemData)rows.get(0)));
               }

               results = new Item[rows.size() - 1];

               for (int i = 1; i < rows.size(); i++)
               {
                  results[i-1] = new RowWrapper((ItemData)rows.elementAt(i));
               }
            }
         }
      }
      finally
      {
         // The pop happens only when a push happened, and it runs even if execution throws, so the
         // input stack stays balanced.
         if (item != null)
         {
            session.popInput();
         }
      }

      return results;
   }


   public String getInput(String name)
   {
      return inputItem.getProperty(name);
   }


   /**
    * Writes to the record the running operation is giving; a name ending in '#' adds one more
    * value to that list.
    */
   public void setOutput(String name, String value)
   {
      // Each call wraps whatever record the context currently holds, so writes go to that record
      // and not to one cached here.
      RowWrapper record = new RowWrapper(session.record);
      if (name.endsWith("#"))
      {
         record.addProperty(name, value);
      }
      else
      {
         record.setProperty(name, value);
      }
   }


   public void setIndexedOutput(String name, String value, int index)
   {
      // Sets the value at the given index of the named property in the current record.
      new RowWrapper(session.record).setPropertyAt(name, value, index);
   }


   public Item[] execute(ItemReference operation, Item input)
      throws RsbException
   {
      // Alias for the two-argument ItemReference callOperation.
      return callOperation(operation, input);
   }


   public Item getResult()
   {
      // Returns a new wrapper around the context's current record, whose writable flag is left
      // unset.
      return new RowWrapper(session.record);
   }


   public void pushRecord()
   {
      // Delegates to the context.
      session.pushRecord();
   }
}
