/*
 * Stand-in for the maker's liteprops library, which cannot be had here:
 * an observable value with listeners, one-way links and two-way bindings.
 */
package net.renlenix.liteprops;

import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.function.BiConsumer;

public class Property<T>
{
	private T value;
	private List<BiConsumer<? super T, ? super T>> listeners = new LinkedList<>();

	/** The property this one follows, and the listener that follows it. */
	private Property<? extends T> linked;
	private BiConsumer<T, T> follower;

	public T get()
	{
		return value;
	}

	/**
	 * Sets the value and tells each listener (oldValue, newValue) when it changes.
	 *
	 * @param newValue the new value
	 */
	public void set(T newValue)
	{
		T oldValue = value;
		if (!Objects.equals(oldValue, newValue))
		{
			value = newValue;
			for (BiConsumer<? super T, ? super T> listener : new LinkedList<>(listeners))
			{
				listener.accept(oldValue, newValue);
			}
		}
	}

	public void addListener(BiConsumer<? super T, ? super T> listener)
	{
		listeners.add(listener);
	}

	/**
	 * One-way link: this property takes the other's value and follows its changes.
	 *
	 * @param other the followed property
	 */
	public void link(Property<? extends T> other)
	{
		unbind();
		linked = other;
		follower = (o, n) -> set(n);
		other.addListener(follower);
		set(other.get());
	}

	/**
	 * Drops the link to the followed property.
	 */
	public void unbind()
	{
		if (linked != null)
		{
			linked.listeners.remove(follower);
			linked = null;
		}
	}

	/**
	 * Two-way binding: this property takes the other's value, then a change of either reaches the other.
	 *
	 * @param other the bound property
	 */
	public void bind(Property<T> other)
	{
		link(other);
		addListener((o, n) -> other.set(n));
	}
}
